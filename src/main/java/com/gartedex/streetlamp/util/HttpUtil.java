package com.gartedex.streetlamp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gartedex.streetlamp.MyApplication;
import com.gartedex.streetlamp.dialog.IToast;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * All requests go through one OkHttp client and call back on OkHttp's worker thread. Every request
 * except the two token requests carries "Authorization: Bearer <access token>" once logged in.
 */
public class HttpUtil {
    public static String token;
    /**
     * The refresh token of the current login.
     */
    public static String rememberMe;
    /**
     * "Bearer " plus the access token; null until a login succeeds.
     */
    public static String otherAuthorization;
    public static String roleCode;
    public static String realName;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    public static HashMap<String, Object> bodyBuilder() {
        return new HashMap<String, Object>();
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * OAuth2 password grant: a form POST of grant_type=password, username and password.
     */
    public static void loginWithOAUTH2(String address, String userName, String password, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", userName)
                .add("password", password)
                .build();
        client.newCall(new Request.Builder().url(address).post(body).build()).enqueue(callback);
    }

    /**
     * OAuth2 refresh grant: a form POST of grant_type=refresh_token and refresh_token.
     */
    public static void rememberLoginWithOAUTH2Refresh(String address, String refreshToken, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .build();
        client.newCall(new Request.Builder().url(address).post(body).build()).enqueue(callback);
    }

    public static void sendOkHttpRequestWithToken(String address, Callback callback) {
        client.newCall(withToken(new Request.Builder().url(address)).build()).enqueue(callback);
    }

    /**
     * GET address?id=queryParam
     */
    public static void sendOkHttpRequestWithQuery(String address, String queryParam, Callback callback) {
        HttpUrl url = HttpUrl.get(address).newBuilder().addQueryParameter("id", queryParam).build();
        client.newCall(withToken(new Request.Builder().url(url)).build()).enqueue(callback);
    }

    /**
     * GET address?name=name&size=size
     */
    public static void sendOkHttpRequestWithQuery2(String address, String name, String size, Callback callback) {
        HttpUrl url = HttpUrl.get(address).newBuilder()
                .addQueryParameter("name", name)
                .addQueryParameter("size", size)
                .build();
        client.newCall(withToken(new Request.Builder().url(url)).build()).enqueue(callback);
    }

    /**
     * GET address?sn=sn
     */
    public static void sendOkHttpRequestWithQuerySN(String address, String sn, Callback callback) {
        HttpUrl url = HttpUrl.get(address).newBuilder().addQueryParameter("sn", sn).build();
        client.newCall(withToken(new Request.Builder().url(url)).build()).enqueue(callback);
    }

    public static void sendOkHttpPostWithToken(String address, Callback callback, RequestBody requestBody) {
        client.newCall(withToken(new Request.Builder().url(address)).post(requestBody).build()).enqueue(callback);
    }

    /**
     * The session has expired: tells the user and opens the login screen. May be called from any
     * thread; with no activity the application context starts the login screen.
     */
    public static void codeIs401(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = activity != null ? activity : MyApplication.applicationContext;
                IToast.showTextToast(context, "登录已过期，请重新登录");
                Intent intent = new Intent("android.intent.action.LOGIN");
                intent.addCategory("android.intent.category.LOGIN");
                if (activity == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    private static Request.Builder withToken(Request.Builder builder) {
        if (otherAuthorization != null) {
            builder.header("Authorization", otherAuthorization);
        }
        return builder;
    }
}
