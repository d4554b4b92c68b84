// Stand-in for the archiving SDK's entry point: settings, credentials, status listener, archived totals and the log report.
package com.tm.androidcopysdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.Telephony;

import com.tm.androidcopysdk.AndroidCopySettings.DataSaving;
import com.tm.androidcopysdk.AndroidCopySettings.DataType;
import com.tm.androidcopysdk.utils.TMCredentialsStore;
import com.tm.logger.Log;
import com.tm.utils.PermissionEvent;
import com.tm.utils.TypeEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AndroidCopySDK {
    private static final String TAG = "AndroidCopySDK";
    private static AndroidCopySDK sInstance;
    private final Context mContext;
    private StatusListener mListener;

    private AndroidCopySDK(Context ctx) {
        mContext = ctx;
    }

    public static synchronized AndroidCopySDK getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AndroidCopySDK(app);
        }
        return sInstance;
    }

    public void setPreference(AndroidCopySettings settings) {
        CommonUtils.sdkPrefs(mContext).edit().putLong("types", settings.getType())
                .putString("data_saving", settings.getData().name()).apply();
    }

    AndroidCopySettings getSettings() {
        SharedPreferences sp = CommonUtils.sdkPrefs(mContext);
        return sp.contains("types") ? settings(sp.getLong("types", 0), sp.getString("data_saving", "")) : fromDefaults();
    }

    private AndroidCopySettings fromDefaults() {
        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(mContext);
        Set<String> types = dp.getStringSet("type", new HashSet<String>());
        long mask = 0;
        for (DataType t : DataType.values()) {
            if (types.contains(t.name())) {
                mask |= t.getStatusDataType();
            }
        }
        return settings(mask, dp.getString("wifi3g", ""));
    }

    private static AndroidCopySettings settings(long mask, String mode) {
        AndroidCopySettings s = new AndroidCopySettings();
        s.setType(mask);
        s.setData(DataSaving.WIFIOnly.name().equals(mode) ? DataSaving.WIFIOnly : DataSaving.WIFI3G);
        return s;
    }

    public void updateSettings(Context ctx) {
        setPreference(fromDefaults());
        EventBus.getDefault().post(new TypeEvent());
    }

    public void signupSucess(String phone, String pin) {
        TMCredentialsStore.getInstance(mContext).save(mContext, phone, pin);
    }

    public void regsiterForStatus(StatusListener listener) {
        mListener = listener;
    }

    void reportStatus(String status, String description) {
        if (mListener != null) {
            mListener.onStatus(status, description);
        }
    }

    public void activityResume() {
        CommonUtils.startBackupService(mContext);
    }

    public AndroidcopyInfo getInfo() {
        SharedPreferences sp = CommonUtils.sdkPrefs(mContext);
        return new AndroidcopyInfo(sp.getLong("total_SMS", 0), sp.getLong("total_MMS", 0), sp.getLong("total_CallLogs", 0));
    }

    // Archives each selected type whose permission is granted: newer rows than the last run, or (older) rows below the lowest seen.
    void archiveSelected(boolean older) {
        long mask = getSettings().getType();
        boolean missing = false;
        for (DataType t : DataType.values()) {
            if ((mask & t.getStatusDataType()) == 0) {
                continue;
            }
            String perm = t == DataType.CallLogs ? Manifest.permission.READ_CALL_LOG : Manifest.permission.READ_SMS;
            if (CommonUtils.checkPermission(mContext, perm)) {
                archive(t, older);
            } else {
                missing = true;
            }
        }
        if (missing) {
            EventBus.getDefault().post(new PermissionEvent());
        }
    }

    private void archive(DataType t, boolean older) {
        SharedPreferences sp = CommonUtils.sdkPrefs(mContext);
        String top = "mark_" + t.name();
        String low = "floor_" + t.name();
        String total = "total_" + t.name();
        boolean seen = sp.contains(top);
        long max = sp.getLong(top, Long.MIN_VALUE);
        long min = sp.getLong(low, Long.MAX_VALUE);
        String sel = seen ? (older ? "_id < ?" : "_id > ?") : null;
        String[] args = seen ? new String[]{String.valueOf(older ? min : max)} : null;
        Uri uri = t == DataType.SMS ? Telephony.Sms.CONTENT_URI
                : t == DataType.MMS ? Telephony.Mms.CONTENT_URI : CallLog.Calls.CONTENT_URI;
        long count = 0;
        long newMax = max;
        long newMin = min;
        Cursor c = mContext.getContentResolver().query(uri, new String[]{BaseColumns._ID}, sel, args, null);
        if (c != null) {
            try {
                int col = c.getColumnIndexOrThrow(BaseColumns._ID);
                while (c.moveToNext()) {
                    long id = c.getLong(col);
                    if (seen && (older ? id >= min : id <= max)) {
                        continue;
                    }
                    count++;
                    newMax = Math.max(newMax, id);
                    newMin = Math.min(newMin, id);
                }
            } finally {
                c.close();
            }
        }
        Log.d(TAG, "archived " + count + " " + t.name() + (older ? " older" : " newer") + " rows");
        if (count > 0) {
            sp.edit().putLong(total, sp.getLong(total, 0) + count).putLong(top, newMax).putLong(low, newMin).apply();
        }
    }

    // No log server here: the report is written to fileName + ".txt" in the app's files folder.
    public void sentLogs(Activity activity, final ISendLogCallback callback, String userName, String subject,
                         String account, String text, String firstName, String lastName, String email,
                         String fileName, String uploadKey) {
        boolean sent = false;
        if (CommonUtils.isNetworkConnected(mContext)) {
            String report = "Subject: " + subject + "\nUser: " + userName + "\nAccount: " + account
                    + "\nName: " + firstName + " " + lastName + "\nEmail: " + email + "\n" + text
                    + "\n\n" + Log.getLogFileAsString();
            try (FileWriter w = new FileWriter(new File(mContext.getFilesDir(), fileName + ".txt"))) {
                w.write(report);
                sent = true;
            } catch (IOException e) {
                Log.e(TAG, "log report not written: " + e);
            }
        }
        final boolean ok = sent;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.sendLogSucceed();
                } else {
                    callback.sendLogFailure();
                }
            }
        });
    }
}
