/*
 * Builds the device description for the server from static state held elsewhere. The device maker
 * picks the brand code and push token, then the system version, device serial, fixed client
 * version and type, and HttpUtil's role code are filled in. Values are read at call time, so a
 * token stored later is not included.
 */
package com.gartedex.streetlamp.gson;

import com.gartedex.streetlamp.MyApplication;
import com.gartedex.streetlamp.Receiver.MiMessageReceiver;
import com.gartedex.streetlamp.service.MyHmsMessageService;
import com.gartedex.streetlamp.util.HttpUtil;
import com.gartedex.streetlamp.util.SystemUtil;

public class MobileInfoReq {
    public String sn;
    public String ver;
    public int clientType;
    public String pushToken;
    public int brand;
    public String rom;
    public String roleCode;

    public static MobileInfoReq getMobileInfoReq() {
        MobileInfoReq mobileInfoReq = new MobileInfoReq();
        // The token fallback order for brand 2 is the HMS service token, then MyApplication's
        // copy, then an empty string.
        if (SystemUtil.getDeviceBrand().equalsIgnoreCase("huawei")||SystemUtil.getDeviceBrand().equalsIgnoreCase("honor")) {
            mobileInfoReq.brand = 2;
            if (MyHmsMessageService.pushToken.length()!=0){
                mobileInfoReq.pushToken = MyHmsMessageService.pushToken;
            } else if (MyApplication.pushToken.length()!=0){
                mobileInfoReq.pushToken = MyApplication.pushToken;
            } else {
                mobileInfoReq.pushToken = "";
            }
        }
        // For any maker other than these three, brand stays 0 and pushToken stays null because
        // neither branch runs.
        if (SystemUtil.getDeviceBrand().equalsIgnoreCase("xiaomi")) {
            mobileInfoReq.brand = 3;
            mobileInfoReq.pushToken = MiMessageReceiver.regId;
        }
        mobileInfoReq.rom = SystemUtil.getSystemVersion();
        mobileInfoReq.sn = SystemUtil.getIMEI();
        mobileInfoReq.ver = "v1.0.0";
        mobileInfoReq.clientType = 1;
        mobileInfoReq.roleCode = HttpUtil.roleCode;
        return mobileInfoReq;
    }
}
