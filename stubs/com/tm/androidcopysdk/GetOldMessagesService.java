// Stand-in for the archiving SDK's historic archive: on Wi-Fi (and charging when save_battery_pref is on) counts the older rows.
// Started while those don't hold, it stays started and checks again on each network change or charger plug-in.
package com.tm.androidcopysdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.tm.logger.Log;

import java.text.DateFormat;
import java.util.Date;

public class GetOldMessagesService extends Service {
    private BroadcastReceiver waiter;

    public static void startJobIntentService(Context ctx) {
        ctx.startService(new Intent(ctx, GetOldMessagesService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (archiveIfReady()) {
            stopSelf();
        } else if (waiter == null) {
            Log.d("GetOldMessagesService", "historic archive waits for Wi-Fi or charging");
            waiter = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent changed) {
                    if (archiveIfReady()) {
                        unregisterReceiver(this);
                        waiter = null;
                        stopSelf();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            registerReceiver(waiter, filter);
        }
        return START_NOT_STICKY;
    }

    private boolean archiveIfReady() {
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(this);
        if (!CommonUtils.isWifiConnected(this) || (dp.getBoolean("save_battery_pref", false) && !CommonUtils.isCharging(this))) {
            return false;
        }
        AndroidCopySDK.getInstance(this).archiveSelected(true);
        dp.edit().putBoolean("history_archive_done", true)
                .putString("archive_time", DateFormat.getDateTimeInstance().format(new Date())).apply();
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
