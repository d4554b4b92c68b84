// Stand-in for the archiving SDK's event uploader: the server cannot be had, so it only logs the queued events.
package com.tm.androidcopysdk.events;

import android.content.Context;

import com.tm.androidcopysdk.CommonUtils;
import com.tm.logger.Log;

public class PeriodicEventChecker {
    public static void startService(Context ctx, int delay) {
        Log.d("PeriodicEventChecker", CommonUtils.pendingEvents(ctx).length() + " events queued (no event server here)");
    }
}
