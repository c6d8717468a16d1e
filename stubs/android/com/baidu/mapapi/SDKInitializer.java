// Stand-in for the Baidu map SDK: SDK start-up, which keeps the context the map code uses.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        BMapManager.context = context;
    }
}
