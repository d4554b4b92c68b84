// Stand-in for the archiving SDK's backup service: one synchronous run that counts the new provider rows into the totals.
package com.tm.androidcopysdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class BackupService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AndroidCopySDK sdk = AndroidCopySDK.getInstance(this);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("activated", false)
                && (sdk.getSettings().getData() != AndroidCopySettings.DataSaving.WIFIOnly || CommonUtils.isWifiConnected(this))) {
            sdk.reportStatus("synching", "archiving new messages and calls");
            sdk.archiveSelected(false);
            sdk.reportStatus("idle", "archive run done");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
