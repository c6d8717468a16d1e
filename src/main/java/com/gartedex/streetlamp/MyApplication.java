package com.gartedex.streetlamp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.gartedex.streetlamp.service.MqttMsgService;
import com.huawei.hms.aaid.HmsInstanceId;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Holds the app-wide context and flags, makes the "default" notification channel, registers with
 * the phone's push service (Xiaomi, or HMS on Huawei/Honor) and starts the MQTT service.
 */
public class MyApplication extends Application {
    public static Context applicationContext;
    public static NotificationManager manager;
    /**
     * True until HomeActivity opens; an alarm opened from a push while this is true goes home on
     * back.
     */
    public static boolean isPush = true;
    /**
     * True when the phone is neither Huawei/Honor nor Xiaomi, so alarms come as MQTT notifications.
     */
    public static boolean otherPhone;
    public static String pushToken = "";
    //摄像头云平台地址
    public static String HOST_DOMAIN = System.getProperty("streetlamp.cameraDomain", "https://camera-cloud.example");
    public static String MI_APP_ID = System.getProperty("streetlamp.miAppId", "YOUR_MI_APP_ID");
    public static String MI_APP_KEY = System.getProperty("streetlamp.miAppKey", "YOUR_MI_APP_KEY");
    public static String HMS_APP_ID = System.getProperty("streetlamp.hmsAppId", "YOUR_HMS_APP_ID");

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "告警", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        boolean xiaomi = brand.equalsIgnoreCase("xiaomi");
        boolean huawei = brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor");
        otherPhone = !(huawei || xiaomi);
        if (xiaomi) {
            // the regId comes back through MiMessageReceiver
            MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
        } else if (huawei) {
            // getToken blocks, so it runs off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pushToken = HmsInstanceId.getInstance(applicationContext).getToken(HMS_APP_ID, "HCM");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        MqttMsgService.startService(this);
    }
}
