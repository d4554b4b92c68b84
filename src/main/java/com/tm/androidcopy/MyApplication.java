/*
 * Sets up process-wide services when the app starts, before any screen runs. onMAMCreate
 * initializes logging and stores static handles to itself and its context for
 * getMyApplicationContext and getMyApplication. It then opens the database when a stored password
 * exists, loads the audio converter, applies preference defaults and starts the SDK. When
 * vManager.update returns true on an activated install, it records the version name and restarts a
 * history archive that was clicked but not finished. Activated installs also get a daily worker
 * that needs a network connection.
 */
package com.tm.androidcopy;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import com.microsoft.intune.mam.client.app.MAMMultiDexApplication;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.tm.androidcopy.utils.FlavorConfig;
import com.tm.androidcopy.utils.UtilsImplemention;
import com.tm.androidcopysdk.AndroidCopySDK;
import com.tm.androidcopysdk.GetOldMessagesService;
import com.tm.androidcopysdk.compress.AndroidAudioConverter;
import com.tm.androidcopysdk.compress.ILoadCallback;
import com.tm.androidcopysdk.database.SQLFactory;
import com.tm.androidcopysdk.firebas_realtime_db.RealTimeDbListener;
import com.tm.androidcopysdk.utils.PrefManager;
import com.tm.androidcopysdk.utils.TMCredentialsStore;
import com.tm.androidcopysdk.version_aoutomatic_rollout.VersionAutomaticRollOutWorker;
import com.tm.logger.Log;
import com.tm.utils.ApplicationInterface;
import com.tm.utils.UtilsInterface;

import java.util.concurrent.TimeUnit;

public class MyApplication extends MAMMultiDexApplication implements ApplicationInterface {

    private static MyApplication mApplication;

    private static Context context;


    @Override
    public void onMAMCreate() {
        super.onMAMCreate();
        MultiDex.install(this);

        Log.createInstance(this);
        // BatterySaver.getInstance reads this static context, so it is usable only after this line
        // has run.
        MyApplication.context = getApplicationContext();
        MyApplication.mApplication = this;
        Log.d("Archiver", "----- start application ----");


        String pwd = TMCredentialsStore.getInstance(this).password(this);
        // TextUtils.isEmpty covers both null and empty, so either skips opening the database.
        if (!TextUtils.isEmpty(pwd)) {
            SQLFactory.getSQLinfo(MyApplication.context, pwd);
        }

        // Both callbacks only log, so a failed load does not stop startup.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
                Log.d("app", "AndroidAudioConverter loaded");
            }

            @Override
            public void onFailure(Exception error) {
                Log.d("app", "AndroidAudioConverter load failed");
            }
        });

        // Set the default values from XML in case this is the first time the app was run.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        AndroidCopySDK.getInstance(this);


        final VersionManager vManager = new VersionManager(mApplication);
        if (vManager.update(mApplication)) {
            if (PrefManager.getBooleanPref(MyApplication.this, R.string.activated, false)) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("version_name", BuildConfig.VERSION_NAME).apply();
        /*
        check if history clicked but not done!
        if yes archive history messages!
         */
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.history_archive_clicked), false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.history_archive_done), false)) {
                    GetOldMessagesService.startJobIntentService(this);
                }
            }
        }

        FlavorConfig.instance().initAirwatchSdk(getApplicationContext());


        Log.d("app", "app started");

        // firebase
        if (!PrefManager.getBooleanPref(this, "firebase_done", false)) {
            // The observer is registered on every start until the firebase_done preference becomes
            // true.
            RealTimeDbListener.INSTANCE.setObserver(this);
        }

        if (PrefManager.getBooleanPref(this, R.string.activated, false)) {
            startVersionAutomaticRollOutWorkManager();
        }
    }

    @Override
    public UtilsInterface getInterface() {
        return this.mUtilsImp;
    }

    /**
     * Initialized when the object is constructed, before onMAMCreate runs.
     */
    private UtilsInterface mUtilsImp = new UtilsImplemention();


    public static Context getMyApplicationContext() {
        return MyApplication.context;
    }

    public static MyApplication getMyApplication() {
        return MyApplication.mApplication;
    }

    private void startVersionAutomaticRollOutWorkManager() {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(VersionAutomaticRollOutWorker.class, 24, TimeUnit.HOURS)
                        .addTag("VERSION_AUTOMATIC_ROLL_OUT_WORKER_TAG")
                        // Additional configuration
                        .setConstraints(constraints)
                        .build();

        // REPLACE cancels any schedule under this unique name and enqueues the new one, so each
        // activated start restarts the 24-hour period instead of stacking duplicate workers.
        WorkManager.getInstance().enqueueUniquePeriodicWork("VERSION_AUTOMATIC_ROLL_OUT_WORKER_NAME", ExistingPeriodicWorkPolicy.REPLACE, request);
    }
}
