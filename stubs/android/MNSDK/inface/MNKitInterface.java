// Stand-in for the ManNiu camera SDK callback interfaces.
package MNSDK.inface;

import com.mn.bean.restfull.DeviceInfoBean;
import com.mn.bean.restfull.LoginBean;

public interface MNKitInterface {

    interface LoginCallBack {
        void onLoginSuccess(LoginBean response);

        void onLoginFailed(String msg);
    }

    interface GetDevceBySnCallBack {
        void onGetDevceBySnSuc(DeviceInfoBean response);

        void onGetDevceBySnFailed(String msg);
    }
}
