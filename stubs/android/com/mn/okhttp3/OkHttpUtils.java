// Stand-in for the ManNiu SDK's OkHttp helper: one shared OkHttp 3 client and the main-thread handler for callbacks.
package com.mn.okhttp3;

import android.os.Handler;
import android.os.Looper;

import com.mn.okhttp3.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static Handler mainHandler;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
