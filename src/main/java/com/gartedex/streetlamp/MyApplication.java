package com.gartedex.streetlamp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.gartedex.streetlamp.service.MqttMsgService;

/**
 * Holds the app-wide context and flags, makes the "default" notification channel and starts the
 * MQTT service.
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
        otherPhone = !(brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor") || brand.equalsIgnoreCase("xiaomi"));
        MqttMsgService.startService(this);
    }
}
