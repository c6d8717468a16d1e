/*
 * Saves and reads one string in the private "data" preferences file under a fixed entry name. Each
 * call reopens the file through the given context and overwrites the shared static fields.
 */
package com.gartedex.streetlamp.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    private Context context;
    private static SharedPreferences pref = null;
    private static SharedPreferences.Editor editor = null;

    public static void SaveDatum(Context context, String key, String value) {
        pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString("remember_password", value);
        editor.commit();
        editor.apply();
    }

    /**
     * Returns an empty string until a value has been saved.
     */
    public static String getDatum(Context context, String key) {
        pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = pref.edit();
        return pref.getString("remember_password", "");
    }
}
