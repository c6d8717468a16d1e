// Stand-in for the ManNiu camera SDK account calls: logs in at the camera cloud domain and keeps the token.
package MNSDK;

import com.google.gson.Gson;
import com.mn.bean.restfull.LoginBean;
import com.mn.okhttp3.JsonGenericsSerializator;
import com.mn.okhttp3.callback.GenericsCallback;
import com.mn.okhttp3.request.OtherRequest;

import java.util.HashMap;
import java.util.Map;

import MNSDK.inface.MNKitInterface;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MNKit {

    /**
     * POSTs the account to {domain}/api/v1/users/login on a background thread; code 2000 keeps the
     * access token in MNOpenSDK. The callback runs on the main thread.
     */
    public static void loginWithAccount(String user, String password, final MNKitInterface.LoginCallBack callBack) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("app_key", MNOpenSDK.getAppKey());
        body.put("app_secret", MNOpenSDK.getAppSecret());
        body.put("username", user);
        body.put("password", password);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(body));
        new OtherRequest(requestBody, null, "POST", MNOpenSDK.getDomain() + "/api/v1/users/login", null, null, null, 0)
                .build()
                .execute(new GenericsCallback<LoginBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callBack.onLoginFailed(e.getMessage());
                    }

                    @Override
                    public void onResponse(LoginBean response, int id) {
                        if (response.getCode() == 2000) {
                            MNOpenSDK.accessToken = response.getAccess_token();
                            callBack.onLoginSuccess(response);
                        } else {
                            callBack.onLoginFailed(response.getMsg());
                        }
                    }
                });
    }
}
