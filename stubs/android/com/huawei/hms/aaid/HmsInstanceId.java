// Stand-in for the HMS instance id: getToken makes a push token from the app id and the device. Like
// the HMS call, which blocks, it refuses the main thread.
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("operation in MAIN thread prohibited");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes((appId + "/" + scope + "/" + device).getBytes()).toString().replace("-", "");
    }
}
