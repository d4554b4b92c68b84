package com.tm.androidcopy.permission;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tm.logger.Log;
import com.tm.utils.PermissionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Checks on API 30 and later whether the app is exempt from permission auto-revoke; when it is
 * not, PermissionEvent makes MainActivity show its auto-revoke dialog.
 */
public class RevokeManagerApi30 extends Service {

    public static void startService(Context context) {
        context.startService(new Intent(context, RevokeManagerApi30.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !getPackageManager().isAutoRevokeWhitelisted()) {
            Log.d("RevokeManagerApi30", "not exempt from auto-revoke");
            EventBus.getDefault().post(new PermissionEvent());
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
