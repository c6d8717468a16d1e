package com.gartedex.streetlamp.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gartedex.streetlamp.MyApplication;

/**
 * Device facts. The context is MyApplication.applicationContext.
 */
public class SystemUtil {

    /**
     * A stable device id, never null: the IMEI where permitted, else ANDROID_ID, else the build
     * serial, else an id made from the build fields.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Context context = MyApplication.applicationContext;
        String id = null;
        if (context != null) {
            try {
                if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        id = tm.getDeviceId();
                    }
                }
            } catch (Exception e) {
                // Newer systems refuse the IMEI to ordinary apps; the next source is used.
            }
            if (isEmpty(id)) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        if (isEmpty(id) && !isEmpty(Build.SERIAL) && !Build.UNKNOWN.equals(Build.SERIAL)) {
            id = Build.SERIAL;
        }
        if (isEmpty(id)) {
            String fields = Build.BRAND + Build.MODEL + Build.DEVICE + Build.FINGERPRINT;
            id = "dev" + String.format("%013d", fields.hashCode() & 0xffffffffL);
        }
        return id;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
