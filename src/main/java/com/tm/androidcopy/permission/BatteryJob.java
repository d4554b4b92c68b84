/*
 * Schedules a one-off job that runs at once and checks BatterySaver. When the check fails, it
 * posts a PermissionEvent on the default EventBus. The check finishes inside onStartJob, and
 * nothing reschedules the job.
 */
package com.tm.androidcopy.permission;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.tm.androidcopy.BatterySaver;
import com.tm.logger.Log;
import com.tm.utils.PermissionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Checks battery optimisation in the background; when the user has to act, PermissionEvent makes
 * MainActivity run its permission chain, which ends in the battery dialog.
 */
public class BatteryJob extends JobService {
    private static final int JOB_ID = 1001;

    public static void startJobService(Context context) {
        // A zero override deadline lets the job run without waiting for constraints. Because
        // JOB_ID is fixed, calling this again replaces the pending job instead of adding a second
        // one, which is why PartsTest sees exactly one pending job.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, BatteryJob.class))
                .setOverrideDeadline(0)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!BatterySaver.getInstance().isBatteryOK()) {
            Log.d("BatteryJob", "battery optimisation is on");
            EventBus.getDefault().post(new PermissionEvent());
        }
        // Returning false tells the scheduler the work is already done on this thread, so
        // jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks for no retry if the system stops the job.
        return false;
    }
}
