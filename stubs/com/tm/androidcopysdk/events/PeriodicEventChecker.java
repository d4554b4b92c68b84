// Stand-in for the archiving SDK's periodic event uploader: the server cannot be had, so a run only logs the queued events.
package com.tm.androidcopysdk.events;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tm.androidcopysdk.CommonUtils;
import com.tm.logger.Log;

public class PeriodicEventChecker extends Service {
    public static void startService(Context ctx, int delay) {
        ctx.startService(new Intent(ctx, PeriodicEventChecker.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PeriodicEventChecker", CommonUtils.pendingEvents(this).length() + " events queued (no event server here)");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
