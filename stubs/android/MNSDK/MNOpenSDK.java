// Stand-in for the ManNiu camera SDK entry point: keeps context, app key/secret, cloud domain and access token.
package MNSDK;

import android.content.Context;

public class MNOpenSDK {
    public static final String TAG = "MNOpenSDK";
    public static Context mContext;
    private static String appKey;
    private static String appSecret;
    private static String domain;
    static String accessToken;

    public static void initWithKeyAndSecret(Context context, String key, String secret) {
        mContext = context;
        appKey = key;
        appSecret = secret;
    }

    public static void setMNKitDomain(Context context, String mnKitDomain) {
        domain = mnKitDomain;
    }

    public static void setP2pPreLinkState(Context context, boolean state) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean("mn_P2pPreLink", state).apply();
    }

    /**
     * The stand-in has no P2P layer: the live placeholder of MNPlayControl needs no link.
     */
    public static void linkToDevice(String sn, boolean isShared) {
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getDomain() {
        return domain;
    }

    public static String getAccessToken() {
        return accessToken;
    }
}
