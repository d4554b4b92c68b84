// Stand-in for the archiving SDK's historic archive: on Wi-Fi (and charging when save_battery_pref is on) counts the older rows.
package com.tm.androidcopysdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.tm.logger.Log;

import java.text.DateFormat;
import java.util.Date;

public class GetOldMessagesService extends Service {
    public static void startJobIntentService(Context ctx) {
        ctx.startService(new Intent(ctx, GetOldMessagesService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(this);
        if (CommonUtils.isWifiConnected(this) && (!dp.getBoolean("save_battery_pref", false) || CommonUtils.isCharging(this))) {
            AndroidCopySDK.getInstance(this).archiveSelected(true);
            dp.edit().putBoolean("history_archive_done", true)
                    .putString("archive_time", DateFormat.getDateTimeInstance().format(new Date())).apply();
        } else {
            Log.d("GetOldMessagesService", "historic archive waits for Wi-Fi or charging");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
