// Stand-in for the Xiaomi push client: registerPush makes a regId from the app id and the device and
// hands the register result to the app's PushMessageReceiver (the one its manifest declares) on the
// main thread, as the Xiaomi push service does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(final Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        final MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setResultCode(0);
        result.setCommandArguments(Collections.singletonList(UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PushMessageReceiver receiver = declaredReceiver(context);
                receiver.onReceiveRegisterResult(context, result);
                receiver.onCommandResult(context, result);
            }
        });
    }

    private static PushMessageReceiver declaredReceiver(Context context) {
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (ActivityInfo info : receivers) {
                Class<?> type = Class.forName(info.name, true, context.getClassLoader());
                if (PushMessageReceiver.class.isAssignableFrom(type)) {
                    return (PushMessageReceiver) type.newInstance();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no PushMessageReceiver in the manifest");
    }
}
