// Stand-in for the archiving SDK's CommonUtils: service start, Wi-Fi/charging/permission checks, the SDK store and its event queue.
package com.tm.androidcopysdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.tm.androidcopysdk.events.EventAbsObj;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonUtils {
    public static SharedPreferences sdkPrefs(Context ctx) {
        return ctx.getSharedPreferences("androidcopysdk", Context.MODE_PRIVATE);
    }

    public static void startBackupService(Context ctx) {
        ctx.startService(new Intent(ctx, BackupService.class));
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    static boolean isNetworkConnected(Context ctx) {
        NetworkInfo ni = activeNetwork(ctx);
        return ni != null && ni.isConnected();
    }

    public static boolean isWifiConnected(Context ctx) {
        NetworkInfo ni = activeNetwork(ctx);
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected();
    }

    public static boolean isCharging(Context ctx) {
        Intent battery = ctx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public static boolean checkPermission(Context ctx, String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getSavedCallFolderPref(Context ctx) {
        return sdkPrefs(ctx).getString("saved_call_folder", "");
    }

    public static void setSavedCallFolderPref(Context ctx, String path) {
        sdkPrefs(ctx).edit().putString("saved_call_folder", path).apply();
    }

    public static void setSavedUriFolderPref(Context ctx, String uri) {
        sdkPrefs(ctx).edit().putString("saved_uri_folder", uri).apply();
    }

    public static boolean ifNeedToShowWizard(Context ctx) {
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return dp.getBoolean("recording", false) && !dp.getBoolean("wizard_shown", false);
    }

    public static JSONArray pendingEvents(Context ctx) {
        try {
            return new JSONArray(sdkPrefs(ctx).getString("events", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void addNoSupportForCallRecordingEvent(Context ctx, EventAbsObj.EventType type, String text) {
        JSONArray events = pendingEvents(ctx);
        events.put(text == null ? type.name() : type.name() + ": " + text);
        sdkPrefs(ctx).edit().putString("events", events.toString()).apply();
    }

    public static void addEvent(Context ctx, EventAbsObj.EventType type) {
        addNoSupportForCallRecordingEvent(ctx, type, null);
    }

    public static void addUpdateVersionEvent(Context ctx, EventAbsObj.EventType type) {
        addNoSupportForCallRecordingEvent(ctx, type, "version code " + versionCode(ctx));
    }

    public static void setMissPermissionFlag(Context ctx, boolean flag) {
        sdkPrefs(ctx).edit().putBoolean("miss_permission", flag).apply();
    }

    public static boolean isDefaultRecorder(Context ctx) {
        return "default_app".equalsIgnoreCase(AudioSettingsManager.getInstance(ctx).getAudioSettings().getndk_in());
    }

    public static int versionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNeedToShowMinVersionDialog(Context ctx) {
        return versionCode(ctx) < sdkPrefs(ctx).getInt("min_version", 0);
    }

    public static boolean isNeedToShowMaxVersionDialog(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("is_need_to_show_max_version", false);
    }
}
