package com.gartedex.streetlamp.service;

import com.huawei.hms.push.HmsMessageService;

/**
 * Keeps the HMS push token, which is sent as pushToken on Huawei and Honor phones.
 */
public class MyHmsMessageService extends HmsMessageService {
    public static String pushToken = "";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        pushToken = token;
    }
}
