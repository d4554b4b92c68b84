// Stand-in for the archiving SDK's PrefManager: reads and writes the app's default shared preferences.
package com.tm.androidcopysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefManager {
    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static boolean getBooleanPref(Context ctx, String key) {
        return getBooleanPref(ctx, key, false);
    }

    public static boolean getBooleanPref(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static boolean getBooleanPref(Context ctx, int keyId, boolean def) {
        return getBooleanPref(ctx, ctx.getString(keyId), def);
    }

    public static void setBooleanPref(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static void setBooleanPref(Context ctx, int keyId, boolean value) {
        setBooleanPref(ctx, ctx.getString(keyId), value);
    }

    public static String getStringPref(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }
}
