// Stand-in for the archiving SDK's roll-out worker: sets the max-version flag when the stored roll-out version is newer.
package com.tm.androidcopysdk.version_aoutomatic_rollout;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tm.androidcopysdk.CommonUtils;

public class VersionAutomaticRollOutWorker extends Worker {
    public VersionAutomaticRollOutWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        if (CommonUtils.sdkPrefs(ctx).getInt("max_version", 0) > CommonUtils.versionCode(ctx)) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("is_need_to_show_max_version", true).apply();
        }
        return Result.success();
    }
}
