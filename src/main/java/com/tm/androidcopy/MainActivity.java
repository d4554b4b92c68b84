/*
 * Runs the main screen of an SMS, MMS and call-log archiving app and walks the user from login to
 * a running archive. On create it builds AndroidCopySettings from the stored "type" and "wifi3g"
 * preferences, registers for EventBus and preference changes, and wires the status and
 * distribution views. Until the "activated" preference is set, each resume shows the
 * authenticator, whose onSuccess marks activation, stores the SIM serial and hands the settings to
 * the SDK. After that, handlePermissions requests the runtime permissions the selected data types
 * need, and the chain goes on through the contacts dialog, the auto-revoke check, the battery
 * check and the wizard. The static mForeground and showPermission flags, together with the
 * per-permission denied flags, decide when prompts appear and how the archive panel labels are
 * drawn.
 */
package com.tm.androidcopy;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import com.microsoft.intune.mam.client.app.MAMAppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.tm.androidcopy.permission.BatteryJob;
import com.tm.androidcopy.permission.RevokeManagerApi30;
import com.tm.androidcopy.utils.FlavorConfig;
import com.tm.androidcopysdk.AndroidCopySDK;
import com.tm.androidcopysdk.AndroidCopySettings;
import com.tm.androidcopysdk.AndroidCopySettings.DataSaving;
import com.tm.androidcopysdk.AndroidCopySettings.DataType;
import com.tm.androidcopysdk.AndroidcopyInfo;
import com.tm.androidcopysdk.AudioSettingsManager;
import com.tm.androidcopysdk.CommonUtils;
import com.tm.androidcopysdk.StatusListener;
import com.tm.androidcopysdk.events.EventAbsObj;
import com.tm.androidcopysdk.events.PeriodicEventChecker;
import com.tm.androidcopysdk.network.appSettings.WorkerIntentService;
import com.tm.androidcopysdk.utils.ContactsUtils;
import com.tm.androidcopysdk.utils.DualSimUtils;
import com.tm.androidcopysdk.utils.PrefManager;
import com.tm.androidcopysdk.utils.TMCredentialsStore;
import com.tm.authenticatorsdk.socgen.AuthenticationListener;
import com.tm.authenticatorsdk.socgen.AuthenticatorSDK;
import com.tm.authenticatorsdk.socgen.ErrorEvent;
import com.tm.logger.Log;
import com.tm.utils.DualSimRefreshEvent;
import com.tm.utils.PermissionEvent;
import com.tm.utils.TypeEvent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays four callback roles: view clicks on the distribution rows and the number field, SDK status
 * updates through onStatus, login results through onSuccess and onFailure, and preference edits.
 * Lifecycle work goes through the MAM-prefixed hooks of its base class, and EventBus delivers the
 * three onEvent handlers at the end of the class on the main thread.
 */
public class MainActivity extends MAMAppCompatActivity implements View.OnClickListener, StatusListener, AuthenticationListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String is_record_audio_asked = "is_record_audio_asked";
    protected int _splashTime = 51;

    /**
     * Each request code picks its own case in onRequestPermissionsResult, so the three values must
     * stay distinct. Request code 2, used by openAppSettings, goes to onMAMActivityResult instead.
     */
    private static final int REQUEST_PERMISSION_MAIN_ACTIVITY = 232;
    private static final int SIM_REQUEST_PERMISSIONS = 233;
    public static final int MY_PERMISSIONS_CONTACTS_REQUEST = 4;
    /**
     * A denied flag becomes true only when the permission is denied and no rationale should be
     * shown, and false again once the permission is granted. UpdateDistributionInfo reads these
     * flags to draw red "tap to allow" labels, and onClick reads them to decide whether a row
     * opens the app settings page.
     */
    private boolean isSMSPermissionDenied = false;
    private boolean isReadPhoneStateDenied = false;
    private boolean isStorageDenied = false;
    private boolean isReadCallLogDenied = false;
    private boolean isMicrophoneDenied = false;

    TextView tv_status, tv_total_archived, tv_edittext, tv_archivedwhen, tv_archivedinterval,
            tv_statusvalue, tv_archived, tv_lastupdate, tv_mainnumber;

    TextView tv_totalSMS, tv_totalSMSDisabled, tv_totalMMS, tv_totalMMSDisabled, tv_totalCalllog, tv_totalCalllogDisabled;

    TextView sms_count_text, mms_count_text, call_count_text;

    View sms_content_layout, mms_content_layout, calllog_content_layout;

    /**
     * Holds the archive settings mirrored from the default preferences: type is a bitmask of
     * DataType flags and data is the DataSaving network mode. It is built in onMAMCreate, patched
     * in onSharedPreferenceChanged, pushed to the SDK with setPreference, and read by
     * UpdateDistributionInfo to choose which rows are shown.
     */
    AndroidCopySettings mSettings;

    /**
     * Static so that isForeground can be called without an instance. It is true from resume to
     * pause, and the EventBus handlers and the preference listener check it so they skip UI work
     * and permission prompts while the screen is in the background.
     */
    public static boolean mForeground = false;
    public static boolean showPermission = false;
    // Set when the permission chain starts, since it ends in the battery check and wizard itself;
    // the resume that follows then doesn't run them again. Cleared on pause.
    private boolean isPermissionChainStarted = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Startup order matters here: notification cleanup and the duplicate check come first, then
     * the settings are built, and only then is the layout inflated, the views found and the
     * permission chain possibly started.
     */
    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);

        // Runs before the brought-to-front check, so even a duplicate instance that finishes just
        // below still starts the backup service.
        CommonUtils.startBackupService(this);

        // Registered before the early finish below. onMAMDestroy unregisters it, so the destroy
        // that follows finish() also cleans up the subscription of a duplicate instance.
        EventBus.getDefault().register(this);

        // A launch from a notification carries that notification's id under one of three extra
        // keys. -1 means the key is absent, and any other value cancels that notification.
        // onMAMNewIntent repeats these checks for launches into an instance that is already
        // running.
        if (getIntent().getIntExtra("notification_id_key", -1) != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(getIntent().getIntExtra("notification_id_key", -1));
        }
        if (getIntent().getIntExtra("NOTIFICATION_DATA_GRABER_ID_KEY", -1) != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(getIntent().getIntExtra("NOTIFICATION_DATA_GRABER_ID_KEY", -1));
        }
        if (getIntent().getIntExtra("NOTIFICATION_SIM_CHANGED_RECEIVER_ID_KEY", -1) != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(getIntent().getIntExtra("NOTIFICATION_SIM_CHANGED_RECEIVER_ID_KEY", -1));
        }

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT set on the launch intent means an existing instance was
        // brought forward. This new instance then closes before it does any of the setup below.
        if (checkIfActivityBroughtToTheFront()) {
            Log.d("MainActivity", "Activity is already up. closing the new instance!!!");
            finish();
            return;
        }


        // onStatus uses this instance to log an event when the status is "failed_record".
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        Log.d("app", "main activity started");

        // Gives the action bar a white background and redraws its title as a span in the app's
        // blue color with the bold typeface name applied.
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(0xffffffff);
        getSupportActionBar().setBackgroundDrawable(cd);

        SpannableString spanString = new SpannableString(getSupportActionBar().getTitle());

        int color = Color.parseColor("#27b2e7");
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TypefaceSpan("ProximaSoft-Bold.otf"), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spanString);

        String language = Locale.getDefault().getLanguage();

        // A missing "type" key gives the empty default set, so status stays 0 and no data-type bit
        // is set in mSettings.
        HashSet<String> defaultType = new HashSet<String>(1);
        Set<String> type = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getStringSet("type", defaultType);

        mSettings = new AndroidCopySettings();

        long status = 0;
        // Folds each stored DataType name into one bitmask by OR. The status == 0 branch gives the
        // same result as OR-ing into zero. For example, if SMS had flag 1 and CallLogs flag 4, the
        // set {SMS, CallLogs} would give 5. A stored name that is not a DataType constant makes
        // valueOf throw IllegalArgumentException.
        for (String t : type) {
            if (status == 0) {
                status = DataType.valueOf(t).getStatusDataType();
            } else {
                status = status | DataType.valueOf(t).getStatusDataType();
            }
        }

        mSettings.setType(status);

        String wifi3g = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("wifi3g", "");

        // An empty or absent wifi3g value falls back to WIFI3G. Any other stored string must name
        // a DataSaving constant, or valueOf throws.
        if (wifi3g.isEmpty()) {
            mSettings.setData(DataSaving.WIFI3G);
        } else {
            mSettings.setData(DataSaving.valueOf(wifi3g));
        }

        // Lets edits made in PrefActivity reach onSharedPreferenceChanged while this activity
        // exists. onMAMDestroy unregisters it.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);


        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        // Must come before the findViewById calls below, because those calls return null until the
        // layout is set.
        setContentView(R.layout.activity_main_zep);

        // Passes this activity, which implements AuthenticationListener, to the authenticator SDK.
        // Login results then come back through onSuccess and onFailure.
        AuthenticatorSDK.getInstance(this).init(this);

        tv_mainnumber = findViewById(R.id.number_text);

        tv_lastupdate = findViewById(R.id.last_archive_date);

        tv_edittext = findViewById(R.id.number);
        tv_statusvalue = findViewById(R.id.status);

        tv_totalSMS = findViewById(R.id.sms_dis_text);

        sms_count_text = findViewById(R.id.sms_count_text);
        mms_count_text = findViewById(R.id.mms_count_text);

        // The SMS, MMS and call-log rows and, while phone state is denied, the number field all
        // use this activity as click listener. onClick maps each of them to openAppSettings with
        // that row's denied flag.
        tv_totalSMS.setOnClickListener(this);
        sms_content_layout = findViewById(R.id.sms_content_layout);
        mms_content_layout = findViewById(R.id.mms_content_layout);
        calllog_content_layout = findViewById(R.id.calllog_content_layout);


        tv_totalSMSDisabled = findViewById(R.id.sms_disable_text);

        tv_totalMMS = findViewById(R.id.mms_dis_text);
        tv_totalMMS.setOnClickListener(this);
        tv_totalSMS.setClickable(true);

        tv_totalMMSDisabled = findViewById(R.id.mms_disable_text);

        tv_totalCalllog = findViewById(R.id.call_dis_text);
        tv_totalCalllog.setOnClickListener(this);
        call_count_text = findViewById(R.id.call_count_text);

        tv_totalCalllogDisabled = findViewById(R.id.call_disable_text);

        tv_archivedwhen = findViewById(R.id.when_archived_data);
        tv_archivedinterval = findViewById(R.id.interval_archive_data);
        tv_total_archived = findViewById(R.id.total_archive_number);

        // Builds that are not the Play flavor request permissions right away. The Play flavor
        // waits until the stored finish_get_app_setting flag is true. In both cases
        // handlePermissions returns early until the activated flag is set.
        if (!FlavorConfig.instance().isPlayVersion() || PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("finish_get_app_setting", false)) {
            Log.d("MainACtivity", "showWizardIfNeed onCreate");
            handlePermissions(true);
        }

        updateStatusTextIdle();

        // Reads "last" with an empty default and commits it back unchanged, so from here on the
        // key exists. It holds an empty string if it was missing before.
        String last = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("last", "");

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).edit();

        editor.putString("last", last);
        editor.commit();

        // Adds a leading plus sign to the number field's layout text when it has none. The text is
        // replaced later by onMAMResume, onSuccess or UpdateDistributionInfo.
        if (!tv_edittext.getText().toString().contains("+")) {
            tv_edittext.setText("+" + tv_edittext.getText());
        }


        // Shows the time stored by the last "idle" status, or nothing if no sync has finished yet.
        tv_lastupdate.setText(PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("last", ""));

        // On create the dual-SIM dialog needs both dualSimShowPopup and dualSimWasStarted. The
        // permission-result path checks only dualSimShowPopup.
        if (DualSimUtils.checkForDualSimDevice(this)) {
            DualSimUtils dualSimUtils = new DualSimUtils(this);
            if (dualSimUtils.dualSimShowPopup() && dualSimUtils.dualSimWasStarted()) {
                dualSimUtils.showDualSimDialog();
            }
        }

        // Starts the revoke manager service and, from Lollipop on, the battery job. onSuccess
        // starts both again after login.
        RevokeManagerApi30.startService(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryJob.startJobService(this);
        }

    }


    /**
     * This is the last step of the permission chain and is reached only after the auto-revoke and
     * battery checks pass. It opens RecordedCallsActivity when CommonUtils.ifNeedToShowWizard says
     * so. The log line prints the wizard_shown and recording preferences for tracing only.
     */
    private void showWizardIfNeed() {
        Log.d("MainACtivity", "showWizardIfNeed, !PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean(WIZARD_SHOWN, false) = " + !PrefManager.getBooleanPref(this, "wizard_shown") + ", PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean(recording , false)" + PrefManager.getBooleanPref(this, "recording"));
        if (CommonUtils.ifNeedToShowWizard(this)) {
            Log.d("MainACtivity", "showWizardIfNeed = true");
            Intent wizardIntent = new Intent(this, RecordedCallsActivity.class);
            startActivity(wizardIntent);
        }
    }

    //return false if not activated or if we have to wait for results of requesting permissions
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean handlePermissions(boolean showPermission) {
        Log.d("MainACtivity", "showWizardIfNeed handlePermissions");
        // Nothing is asked before login sets activated. Returning false also stops onMAMResume
        // from running the battery check and the wizard for an app that is not yet activated.
        if (!PrefManager.getBooleanPref(this, R.string.activated, false))
            return false;
        // Runtime permissions exist from API 23 on. On older devices the method goes straight to
        // returning true, without the privacy dialog and without refreshing the panel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckSMS = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_SMS);
            int permissionCheckReadPhoneState = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            int permissionCheckReadCallLog = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALL_LOG);
            int permissionCheckReadExternalStorage = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // shouldShowRequestPermissionRationale also returns false for a permission that has
            // never been requested, so a flag can become true before the first prompt as well as
            // after a "don't ask again" denial. A denial that still allows a rationale leaves the
            // flag unchanged.
            if (permissionCheckSMS == PackageManager.PERMISSION_GRANTED) {
                isSMSPermissionDenied = false;
            } else if (permissionCheckSMS == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)) {
                    isSMSPermissionDenied = true;
                }
            }

            if (permissionCheckReadCallLog == PackageManager.PERMISSION_GRANTED) {
                isReadCallLogDenied = false;
            } else if (permissionCheckReadCallLog == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)) {
                    isReadCallLogDenied = true;
                }
            }

            if (permissionCheckReadPhoneState == PackageManager.PERMISSION_GRANTED) {
                isReadPhoneStateDenied = false;
            } else if (permissionCheckReadPhoneState == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    isReadPhoneStateDenied = true;
                }
            }

            // From TIRAMISU on, the storage flag is always cleared, and none of the checks below
            // add READ_EXTERNAL_STORAGE to the request list.
            if (permissionCheckReadExternalStorage == PackageManager.PERMISSION_GRANTED) {
                isStorageDenied = false;
            } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && (permissionCheckReadExternalStorage == PackageManager.PERMISSION_DENIED)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    isStorageDenied = true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                isStorageDenied = false;
            }

            List<String> permissionsNotGrantedList = new ArrayList<>();
            // Uses a null default, unlike onMAMCreate. With no stored type set, only
            // READ_PHONE_STATE and, on API 33 and later, POST_NOTIFICATIONS can be requested.
            Set<String> mSettingsTypes = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext())
                    .getStringSet("type", null);
            boolean isRecording = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("recording", false);

            // Phone state is requested whatever data types are selected, because later steps read
            // the SIM serial and the line number.
            if (permissionCheckReadPhoneState != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGrantedList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (mSettingsTypes != null) {
                // Stored type names are matched with contains against the WorkerIntentService
                // constants, so a name that holds a constant as a substring also matches. When
                // both SMS and MMS are selected, the duplicate check adds READ_SMS only once.
                for (String t : mSettingsTypes) {
                    if (t.contains(WorkerIntentService.DEVICE_TYPE_SMS) || t.contains(WorkerIntentService.DEVICE_TYPE_MMS)) {
                        if (permissionCheckSMS != PackageManager.PERMISSION_GRANTED) {
                            if (!permissionsNotGrantedList.contains(Manifest.permission.READ_SMS)) {
                                permissionsNotGrantedList.add(Manifest.permission.READ_SMS);
                            }
                        }
                    }
                    if (t.contains(WorkerIntentService.CALLLOGS)) {
                        if (permissionCheckReadCallLog != PackageManager.PERMISSION_GRANTED) {
                            permissionsNotGrantedList.add(Manifest.permission.READ_CALL_LOG);
                        }
                    }
                    // Call-log archiving with recording on also needs storage, but only below API
                    // 33.
                    if (t.contains(WorkerIntentService.CALLLOGS) && isRecording && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            && permissionCheckReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
                        permissionsNotGrantedList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            }

            // Debuggable builds below API 33 always ask for storage, whatever the selected types.
            if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                if (ActivityCompat.checkSelfPermission
                        (this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGrantedList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }

            // From API 33 on, notifications need a runtime grant, so that permission joins the
            // list whenever it is missing.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!CommonUtils.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    permissionsNotGrantedList.add(Manifest.permission.POST_NOTIFICATIONS);
                }
            }

            // Redraws the archive panel with the denied flags just computed, before any permission
            // dialog opens.
            UpdateDistributionInfo();

            // When showPermission is false, missing permissions neither prompt nor make the method
            // return false, so it falls through to true. When showPermission is true and
            // everything is granted, the chain goes on through showPrivacyPolicyDialog. When
            // something is missing, onRequestPermissionsResult carries the chain on.
            if (!permissionsNotGrantedList.isEmpty()) {
                if (showPermission) {
                    ActivityCompat.requestPermissions(this,
                            permissionsNotGrantedList.toArray(new String[permissionsNotGrantedList.size()]),
                            REQUEST_PERMISSION_MAIN_ACTIVITY);
                    return false;
                }
            } else {
                if (showPermission) {
                    showPrivacyPolicyDialog();
                }
            }
        }
        return true;
    }

    /**
     * Offers the contacts dialog only when READ_CONTACTS is not granted and the stored dialog
     * preference is not set. Otherwise it goes straight to the auto-revoke, battery and wizard
     * steps. The method always returns false.
     */
    private boolean showPrivacyPolicyDialog() {
        isPermissionChainStarted = true;
        if (!ContactsUtils.getPrefDialogValue(this) && !CommonUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            ContactsUtils.showDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If canAskPermissions is false, the user is sent to the app settings
                            // page instead. That result comes back through onMAMActivityResult,
                            // which runs handlePermissions again.
                            if (ContactsUtils.canAskPermissions(MainActivity.this)) {
                                ContactsUtils.turnContactPermissionFlagOnce(MainActivity.this);
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        MY_PERMISSIONS_CONTACTS_REQUEST);
                            } else {
                                openAppSettings(true);
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining contacts leads to the same final steps as every other
                            // path. When isNeedAutoRevoke returns true it has already shown its
                            // own dialog, and the chain stops there.
                            if (!isNeedAutoRevoke()) {
                                if (BatterySaver.getInstance().isBatteryOK()) {
                                    showWizardIfNeed();
                                } else {
                                    BatterySaver.getInstance().showDialog(MainActivity.this);
                                }
                            }
                        }
                    }
            );
        } else {
            if (!isNeedAutoRevoke()) {
                if (BatterySaver.getInstance().isBatteryOK()) {
                    showWizardIfNeed();
                } else {
                    BatterySaver.getInstance().showDialog(MainActivity.this);
                }
            }
        }
        return false;
    }

    /**
     * Applies only on Android 11 (R) and later; below that it always returns false. The result is
     * true when the app is not exempt from automatic permission revocation, the device has no
     * owner admin, the user may uninstall apps, and the app has no managed restrictions. When
     * UserManager is null, the result is just the exemption test. When true, the revoke dialog is
     * shown before the method returns.
     */
    private boolean isNeedAutoRevoke() {
        Log.d("Talvik", "isNeedAutoRevoke");
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d("Talvik", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.R");
            // isAutoRevokeWhitelisted is true when the user has exempted the app, so the negation
            // starts ret as "revocation still applies".
            ret = !getPackageManager().isAutoRevokeWhitelisted();
            Log.d("Talvik", "ret = " + ret);
            boolean isManaged = isManaged(getApplicationContext());
            Log.d("Talvik", "isManaged = " + isManaged);

            UserManager userManager = (UserManager) getSystemService(USER_SERVICE);
            if (userManager != null) {
                // DISALLOW_INSTALL_APPS and the full user restriction bundle are only logged;
                // neither one feeds into ret.
                Log.d("Talvik", "userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_APPS) == " + userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_APPS));
                boolean currentUserhasUserRestriction = userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS);
                Log.d("Talvik", "userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS) == " + currentUserhasUserRestriction);
                Bundle restrictions = userManager.getApplicationRestrictions(getPackageName());
                Log.d("Talvik", "userManager.getApplicationRestrictions() != null" + (restrictions != null));
                boolean restrictionsBool = restrictions != null && !restrictions.isEmpty();
                Log.d("Talvik", "restrictionsBool == " + restrictionsBool);
                if (restrictionsBool) {
                    for (String k : restrictions.keySet()) {
                        Log.e("Talvik", "1:" + k + " : " + (restrictions.get(k) != null ? restrictions.get(k) : "NULL"));
                    }
                }

                Bundle restrictions2 = userManager.getUserRestrictions();
                Log.d("Talvik", "userManager.getUserRestrictions() != null" + (restrictions2 != null));
                boolean restrictionsBool2 = restrictions2 != null && !restrictions2.isEmpty();
                if (restrictionsBool2) {
                    for (String k : restrictions2.keySet()) {
                        Log.e("Talvik", "2:" + k + " : " + (restrictions2.get(k) != null ? restrictions2.get(k) : "NULL"));
                    }
                }
                Log.d("Talvik", "restrictionsBool2 == " + restrictionsBool2);
                // For example: not exempt, no owner admin, uninstall allowed and an empty
                // restriction bundle gives true && !(false || false || false) = true. Any one of
                // the three policy signals turns the result false.
                ret = ret && !(isManaged || currentUserhasUserRestriction || restrictionsBool);
            } else {
                Log.d("Talvik", "userManager == null");
            }
        }

        // The dialog is shown here, so callers only need to stop their chain when the result is
        // true.
        if (ret) {
            showRevokePermissionDialog();
        }
        return ret;
    }

    /**
     * Returns true when any active device admin is also the device owner or a profile owner. A
     * null admin list, which is what the API returns when there are no admins, counts as
     * unmanaged.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isManaged(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm.getActiveAdmins();
        if (admins == null) {
            return false;
        }
        for (ComponentName admin : admins) {
            String adminPackageName = admin.getPackageName();
            if (dpm.isDeviceOwnerApp(adminPackageName) || dpm.isProfileOwnerApp(adminPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * requestCode is not checked, so any returning activity, including the settings page opened
     * with code 2, runs the permission check again with prompts. It then records a contacts grant
     * and an SMS grant in preferences.
     */
    @Override
    public void onMAMActivityResult(int requestCode, int resultCode, Intent data) {
        super.onMAMActivityResult(requestCode, resultCode, data);
        Log.d("MainACtivity", "showWizardIfNeed onActivityResult");
        handlePermissions(true);
        if (CommonUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            Log.d("contacts permission", " PERMISSION_GRANTED ");
            ContactsUtils.setPref(this, true);
        }

        if (CommonUtils.checkPermission(this, Manifest.permission.READ_SMS)) {
            // Sets the same flag as the READ_SMS grant branch in onRequestPermissionsResult, so a
            // grant made in system settings is recorded the same way.
            CommonUtils.setMissPermissionFlag(getApplicationContext(), true);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSION_MAIN_ACTIVITY: {
                // Maps each permission name to its result. Empty grantResults, as happens when the
                // request is cancelled, skips the flag updates, but the steps after this block
                // still run.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Only permissions that were part of this request change their flags; the
                    // others keep the values handlePermissions set. The result of the rationale
                    // call is not used.
                    if (perms.keySet().contains(Manifest.permission.READ_PHONE_STATE) && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                        isReadPhoneStateDenied = true;
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                    } else if (perms.keySet().contains(Manifest.permission.READ_PHONE_STATE) && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        isReadPhoneStateDenied = false;
                    }
                    if (perms.keySet().contains(Manifest.permission.READ_SMS) && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                        isSMSPermissionDenied = true;
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS);
                    } else if (perms.keySet().contains(Manifest.permission.READ_SMS) && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                        isSMSPermissionDenied = false;
                        CommonUtils.setMissPermissionFlag(getApplicationContext(), true);
                    }
                    // A storage grant makes the SDK reload its settings, so call-log work that
                    // needs storage can pick up the new grant.
                    if (perms.keySet().contains(Manifest.permission.READ_EXTERNAL_STORAGE) && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        AndroidCopySDK.getInstance(getApplicationContext()).updateSettings(getApplicationContext());
                    }
                }

                UpdateDistributionInfo();
                // getSimSerialNumber can throw a SecurityException for ordinary apps on Android 10
                // and later, hence the catch. A null result falls back to the ICCID of the active
                // subscriptions, where the last non-empty one wins.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String simSerialNumber = null;
                    if (telephonyManager != null) {
                        try {
                            simSerialNumber = telephonyManager.getSimSerialNumber();
                        } catch (Exception e) {
                            Log.d("android 10", "does not meet the requirements to access device identifiers", e);
                        }
                        if (simSerialNumber == null) {
                            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(getApplicationContext());

                            List<SubscriptionInfo> localList = localSubscriptionManager.getActiveSubscriptionInfoList();
                            if (localList != null) {
                                for (SubscriptionInfo si : localList) {
                                    if (!TextUtils.isEmpty(si.getIccId())) {
                                        simSerialNumber = si.getIccId();
                                    }
                                }
                            }
                        }

                        setSimSerialNumber(simSerialNumber);
                    }

                    // A phone-state grant here marks the app activated. The serial is written only
                    // when it is non-empty, so a null or empty lookup keeps any serial stored
                    // earlier.
                    SharedPreferences.Editor mEditor = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext()).edit();
                    mEditor.putBoolean(getString(R.string.activated), true);
                    if (simSerialNumber != null && simSerialNumber.length() > 0) {
                        mEditor.putString("CORRECT_SIM_SERIAL_NUMBER_KEY", simSerialNumber);
                    }
                    mEditor.commit();

                    if (DualSimUtils.checkForDualSimDevice(this)) {
                        DualSimUtils dualSimUtils = new DualSimUtils(this);
                        if (dualSimUtils.dualSimShowPopup()) {
                            dualSimUtils.showDualSimDialog();
                        }
                    }
                }

                // The chain goes on whatever was granted, so denying a permission still leads to
                // the contacts dialog and then to the wizard steps.
                showPrivacyPolicyDialog();

                break;
            }

            // After the contacts answer, the chain runs the same auto-revoke, battery and wizard
            // sequence as the dialog's decline button.
            case MY_PERMISSIONS_CONTACTS_REQUEST: {
                if (CommonUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
                    Log.d("contacts permission", " PERMISSION_GRANTED ");
                    ContactsUtils.setPref(this, true);
                }

                if (!isNeedAutoRevoke()) {
                    if (BatterySaver.getInstance().isBatteryOK()) {
                        showWizardIfNeed();
                    } else {
                        BatterySaver.getInstance().showDialog(MainActivity.this);
                    }
                }
                break;
            }

            // Only refreshes the stored SIM serial, using the same lookup and ICCID fallback as
            // above. It does not set activated and does not continue the permission chain.
            case SIM_REQUEST_PERMISSIONS: {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String simSerialNumber = null;
                    try {
                        simSerialNumber = telephonyManager.getSimSerialNumber();
                    } catch ( Exception e) {
                        Log.d("android 10", "does not meet the requirements to access device identifiers", e);
                    }
                    if (simSerialNumber == null) {
                        SubscriptionManager localSubscriptionManager = SubscriptionManager.from(getApplicationContext());

                        List<SubscriptionInfo> localList = localSubscriptionManager.getActiveSubscriptionInfoList();
                        if (localList != null) {
                            for (SubscriptionInfo si : localList) {
                                if (!TextUtils.isEmpty(si.getIccId())) {
                                    simSerialNumber = si.getIccId();
                                }
                            }
                        }
                    }
                    setSimSerialNumber(simSerialNumber);
                }
                break;
            }
        }

    }


    /**
     * Reads the flags of the intent that created this instance; later intents arrive through
     * onMAMNewIntent and don't change getIntent().
     */
    private boolean checkIfActivityBroughtToTheFront() {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
    }

    /**
     * Receives SDK status updates after regsiterForStatus. "idle" refreshes the counts, the date
     * label and the background; "synching" switches to the running animation; "failed_record" logs
     * an analytics event. Any other status is only logged.
     */
    @Override
    public void onStatus(String status, String description) {


        Log.d("app", "status update: " + status + " description: " + description);

        Date dateNow = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm, dd-MMM-yyyy");
        String date = "";
        String dateToStr = "";

        if (status.contentEquals("idle")) {
            updateStatusTextIdle();
            dateToStr = formatter.format(dateNow);
            // Shows the value stored under "last", falling back to the current time when it is
            // missing or empty, and then stores the current time. The label therefore shows the
            // time of the previous idle status, and the one just formatted appears after the next
            // idle status or on the next create.
            date = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("last", dateToStr);
            if (date.isEmpty()) date = dateToStr;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("last", dateToStr);
            editor.commit();
            tv_lastupdate.setText(date);

            UpdateDistributionInfo();

            // frameAnimation is non-null only after updateStatusTextarchiving has started it.
            // Stopping it before swapping in the static image ends the running frames.
            if (frameAnimation != null) {
                frameAnimation.stop();
            }

            LinearLayout myLayout = findViewById(R.id.bottom);
            myLayout.setBackgroundResource(R.drawable.image_3);

        } else if (status.contentEquals("synching")) {
            updateStatusTextarchiving();
        }


        // The event carries the device model and the SDK level as string parameters.
        if (status.contentEquals("failed_record")) {
            Bundle params = new Bundle();
            params.putString("Device", Build.MODEL);
            params.putString("SDK", String.valueOf(Build.VERSION.SDK_INT));
            mFirebaseAnalytics.logEvent("recording_failed", params);
        }


    }

    /**
     * Puts the idle icon above the text through the top compound-drawable slot, with 10 px padding
     * between icon and text.
     */
    private void updateStatusTextIdle() {
        String text = "Congrats! Everything is Archived";
        tv_statusvalue.setText(text);
        tv_statusvalue.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.idle, 0, 0);
        tv_statusvalue.setCompoundDrawablePadding(10);
        tv_statusvalue.setTextSize(16.9f);
    }

    /**
     * Returns early when the running text is already shown, so repeated "synching" statuses don't
     * restart the frame animation. The bg_anim background is cast to AnimationDrawable, so that
     * resource must be an animation list.
     */
    private void updateStatusTextarchiving() {
        String text = "Archiver Running";
        if(tv_statusvalue.getText().toString().contentEquals(text))
            return;
        tv_statusvalue.setText(text);
        tv_statusvalue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv_statusvalue.setDrawingCacheEnabled(false);
        tv_statusvalue.setTextSize(19.0f);
        LinearLayout myLayout = findViewById(R.id.bottom);
        myLayout.setBackgroundResource(R.drawable.bg_anim);
        frameAnimation = (AnimationDrawable) myLayout.getBackground();
        frameAnimation.start();
    }

    int img_cnt = 1;
    public Bitmap tempImg;

    Thread animationThread;

    private Handler uiHandler;
    Animation animFadeIn;
    Animation animFadeOut;

    AnimationDrawable frameAnimation;

    /**
     * Holds the frames decoded by get_Images_Assets, indexed by frame number from 0 to 217.
     */
    private Bitmap[] bg_imgs;

    private Bitmap tempBitmap;

    /**
     * Decodes all 218 frames on the calling thread first. A background thread then posts one frame
     * every 50 ms through uiHandler, which must be created on the UI thread because Handler()
     * binds to the current looper. Trace of img_cnt: it starts at 1 and shows frames 1 to 216; the
     * increment to 217 resets it to 0, so it then cycles through 0 to 216. The loop ends only when
     * the thread is interrupted.
     */
    private void startAnim(final LinearLayout bgView) {
        bg_imgs = new Bitmap[218];
        for (int i = 0; i <= 217; i++) {

            get_Images_Assets(i, "");
        }

        uiHandler = new Handler();
        animationThread = new Thread() {
            public void run() {
                try {
                    while (true) {
                        sleep(50);
                        if (img_cnt <= 217) {
                            update_view(img_cnt, bgView);
                        }

                        img_cnt++;
                        if (img_cnt == 217) {
                            img_cnt = 0;
                        }

                    }
                } catch (InterruptedException e) {
                    // interruption stops the animation
                }
            }
        };
        animationThread.start();
    }

    private void get_Images_Assets(int i, String dir_path) {
        try {
            // Pads the index to three digits: i = 7 gives "bluebg_007.png" under dir_path. An
            // IOException on open leaves that slot of bg_imgs null.
            String formatted_i = String.format("%03d", i);
            InputStream is = getAssets().open(dir_path + "bluebg_" + formatted_i + ".png");
            if (tempImg != null) {
                tempImg = null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();

            LinearLayout bgLayout = findViewById(R.id.bottom);
            Drawable d = bgLayout.getBackground();
            int w = d.getMinimumWidth();
            int h = d.getMinimumHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A mutable bitmap is requested at full size, since inSampleSize 1 means no
            // downsampling. outWidth and outHeight are output fields that the decoder fills in.
            options.inMutable = true;

            options.inSampleSize = 1;
            options.outHeight = h;
            options.outWidth = w;
            tempImg = BitmapFactory.decodeStream(is, new Rect(0, 0, 360, 118), options);
            bg_imgs[i] = tempImg;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the animation thread. Posting to uiHandler moves the background change onto the
     * UI thread, and any exception during the swap is only printed.
     */
    public void update_view(final int cnt, final LinearLayout myView) {

        uiHandler.post(new Runnable() {
            @SuppressWarnings("deprecation")
            public void run() {

                try {
                    BitmapDrawable bgimg = new BitmapDrawable(getResources(), bg_imgs[cnt]);
                    myView.setBackground(bgimg);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Unregisters both listeners that onMAMCreate registered. A duplicate instance closed by
     * finish() in onMAMCreate also passes through here.
     */
    @Override
    public void onMAMDestroy() {
        EventBus.getDefault().unregister(this);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);

        super.onMAMDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate your menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * The settings item opens PrefActivity. Edits made there come back through
     * onSharedPreferenceChanged while this activity is registered.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            Intent settings = new Intent(this, PrefActivity.class);
            startActivity(settings);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes only a non-empty serial. A null or empty argument commits an empty edit and leaves
     * any stored CORRECT_SIM_SERIAL_NUMBER_KEY value in place.
     */
    private void setSimSerialNumber(String simSerialNumber) {
        Log.d("SimChangedReceiver", "setSimSerialNumber " + simSerialNumber);
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (simSerialNumber != null && simSerialNumber.length() > 0) {
            mEditor.putString("CORRECT_SIM_SERIAL_NUMBER_KEY", simSerialNumber);
        }
        mEditor.commit();
    }

    /**
     * Called by the authenticator after login. It shows the stored number, marks the app activated
     * and stores the SIM serial if one can be read. It then pushes mSettings, signs up with the
     * SDK, registers for status, starts the background services and sends the install event once.
     */
    @Override
    public void onSuccess(String phoneNumber, String pin) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(37);

        String phone = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("phonenumber", "unknown");
        tv_edittext.setText(phone);
        Log.d("app", "login success");

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = null;
        // The serial is read only when a TelephonyManager exists and phone state is granted.
        // Otherwise simSerialNumber stays null, and the edit below only sets activated.
        if (telephonyManager != null &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            setSimSerialNumber(null);
            try {
                simSerialNumber = telephonyManager.getSimSerialNumber();
            } catch (Exception e) {
                Log.d("android 10", "does not meet the requirements to access device identifiers", e);
            }
        }
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        mEditor.putBoolean(getString(R.string.activated), true);
        if (simSerialNumber != null && simSerialNumber.length() > 0) {
            mEditor.putString("CORRECT_SIM_SERIAL_NUMBER_KEY", simSerialNumber);
        }
        mEditor.commit();

        // Settings are pushed before signup and before the status registration, and all three
        // calls go to the same SDK singleton.
        AndroidCopySDK.getInstance(this).setPreference(mSettings);

        AndroidCopySDK.getInstance(this).signupSucess(phoneNumber, pin);
        AndroidCopySDK.getInstance(this).regsiterForStatus(this);

        PeriodicEventChecker.startService(this, -1);
        RevokeManagerApi30.startService(this);
        BatteryJob.startJobService(this);
        PrefManager.setBooleanPref(this, "last_startup", true);

        // The installation_event_sent flag makes this block run once; it is set true right after
        // the install event is added. The no-support event is added only when the audio setting's
        // ndk_in equals default_app ignoring case, the setting is not supported, and recording is
        // on.
        if (!PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(getString(R.string.installation_event_sent), false)) {
            if (AudioSettingsManager.getInstance(this).getAudioSettings().getndk_in().equalsIgnoreCase("default_app") &&
                    !AudioSettingsManager.getInstance(this).getAudioSettings().getIsSupported() && PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("recording", false)) {
                // The message is filled with the stored user name, the stored phone number (which
                // has its own default), the SDK level and the manufacturer plus model.
                CommonUtils.addNoSupportForCallRecordingEvent(this, EventAbsObj.EventType.NoSupportForCallRecordingEvent,
                        String.format(getString(R.string.no_support_for_call_recording), TMCredentialsStore.getInstance(this).userName(this),
                                PreferenceManager
                                        .getDefaultSharedPreferences(getApplicationContext())
                                        .getString("phonenumber", "999999999"),
                                String.valueOf(android.os.Build.VERSION.SDK_INT), Build.MANUFACTURER + " " + Build.MODEL));
            }
            CommonUtils.addUpdateVersionEvent(this, EventAbsObj.EventType.InstallEvent);
            PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putBoolean(getString(R.string.installation_event_sent), true).commit();
        }

    }


    /**
     * The "User Cancelled" message closes the activity. Otherwise an ErrorEvent goes out on
     * EventBus: error code -3 selects the SSL message, and any other code selects the general
     * signup message.
     */
    @Override
    public void onFailure(int errorcode, String message) {
        Log.d("app", "login failure: " + message);

        if (message.contentEquals("User Cancelled")) {
            this.finish();
        } else {
            if (errorcode == -3) {
                EventBus.getDefault().post(new ErrorEvent(getString(R.string.err_sigining_header), getString(R.string.signup_ssl_error)));
            } else {
                EventBus.getDefault().post(new ErrorEvent(getString(R.string.err_sigining_header), getString(R.string.signup_general_error)));
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Handles a launch into the running instance. The notification checks read the new intent,
     * because getIntent() still returns the one the activity was created with. Then it shows login
     * when the app is not activated, or runs the permission check with prompts when it is.
     */
    @Override
    public void onMAMNewIntent(Intent intent) {
        super.onMAMNewIntent(intent);
        if (intent.getIntExtra("notification_id_key", -1) != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("notification_id_key", -1));
        }
        if (intent.getIntExtra("NOTIFICATION_DATA_GRABER_ID_KEY", -1) != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("NOTIFICATION_DATA_GRABER_ID_KEY", -1));
        }
        if (intent.getIntExtra("NOTIFICATION_SIM_CHANGED_RECEIVER_ID_KEY", -1) != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("NOTIFICATION_SIM_CHANGED_RECEIVER_ID_KEY", -1));
        }

        if (!PrefManager.getBooleanPref(this, R.string.activated, false))
            AuthenticatorSDK.getInstance(this, FlavorConfig.instance().getAppName()).show(this);
        else {
            Log.d("MainACtivity", "showWizardIfNeed onNewIntent");
            handlePermissions(true);
        }
    }


    /**
     * With mForeground false, the event handlers and the preference listener skip UI work until
     * the next resume.
     */
    @Override
    public void onMAMPause() {
        super.onMAMPause();
        mForeground = false;
        isPermissionChainStarted = false;
    }

    public static boolean isForeground() {
        return mForeground;
    }

    /**
     * Every resume first checks the version dialogs, then either shows login or rebinds the SDK.
     * After rebinding it pushes mSettings, refreshes both panels, runs the permission chain,
     * refreshes the number field and restarts the backup service.
     */
    @Override
    public void onMAMResume() {
        super.onMAMResume();
        mForeground = true;
        checkMinMaxVersion();
        Log.d("app", "onResume");
        if (!PrefManager.getBooleanPref(this, R.string.activated, false)) {
            Log.d("app", "initialize authentication");
            AuthenticatorSDK.getInstance(this, FlavorConfig.instance().getAppName()).show(this);
        } else {
            Log.d("app", "rebind androidcopysdk");
            AndroidCopySDK.getInstance(this).activityResume();

            AndroidCopySDK.getInstance(this).setPreference(mSettings);
            AndroidCopySDK.getInstance(this).regsiterForStatus(this);
            UpdateDistributionInfo();
            UpdateSettingsInfo();
            Log.d("MainACtivity", "showWizardIfNeed onResume");
            // showPermission is a static one-shot flag set by PermissionEvent. It is cleared right
            // after use, so permission dialogs appear on resume only after such an event. The
            // battery check and wizard run here only when no permission chain has just run them.
            if (handlePermissions(showPermission) && !isPermissionChainStarted) {
                if (BatterySaver.getInstance().isBatteryOK()) {
                    showWizardIfNeed();
                } else {
                    BatterySaver.getInstance().showDialog(MainActivity.this);
                }
            }
            showPermission = false;

            // This runs after UpdateDistributionInfo, including the call inside handlePermissions,
            // so its text is what the number field shows once resume has finished.
            if (DualSimUtils.dualSimIsOn(this)) {
                tv_mainnumber.setText(R.string.main_number_with_dual_sim);
                String allNumbers = DualSimUtils.getAllNumbers(this);
                tv_edittext.setText(allNumbers);
            } else {
                tv_mainnumber.setText(R.string.main_number);
                String phone = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString("phonenumber", "unknown");
                tv_edittext.setText(phone);
            }

            // Starts the backup service on every resume of an activated app, in addition to the
            // start in onMAMCreate.
            CommonUtils.startBackupService(this);
        }
    }

    /**
     * Both checks run on every resume. When both apply, both dialogs are shown, and the
     * min-version one opens last, on top.
     */
    private void checkMinMaxVersion() {
        if (isNeedToShowMaxVersionDialog()) {
            showMaxVersionDialog();
        }
        if (isNeedToShowMinVersionDialog()) {
            showMinVersionDialog();
        }
    }

    /**
     * Can't be cancelled. Its only button opens the system auto-revoke settings for this package.
     * That intent action exists from API 30 on, which matches the R gate in isNeedAutoRevoke, its
     * only caller.
     */
    private void showRevokePermissionDialog() {
        AlertDialog.Builder dialog = new MAMAlertDialogBuilder(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.revoke_permission_title);
        dialog.setMessage(R.string.revoke_permission_message);
        dialog.setPositiveButton(R.string.go_to_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS,
                                Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                        startActivity(intent);
                    }
                });
        dialog.show();
    }

    /**
     * Can't be cancelled, so the update button is the only way out. It tries the store app link
     * first and opens the web listing when no activity handles that link.
     */
    private void showMinVersionDialog() {
        AlertDialog.Builder dialog = new MAMAlertDialogBuilder(this);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.min_version_dialog_text);
        dialog.setPositiveButton(R.string.min_version_dialog_update,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + "com.tm.androidcopy")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id=" + "com.tm.androidcopy")));
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Can be cancelled. Both buttons clear the preference named by is_need_to_show_max_version,
     * while dismissing with back or an outside touch leaves it as it was. The update button then
     * opens the store the same way as the min-version dialog.
     */
    private void showMaxVersionDialog() {
        AlertDialog.Builder dialog = new MAMAlertDialogBuilder(this);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.max_version_dialog_text);
        dialog.setPositiveButton(R.string.max_version_dialog_update,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        PrefManager.setBooleanPref(MainActivity.this, R.string.is_need_to_show_max_version, false);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + "com.tm.androidcopy")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id=" + "com.tm.androidcopy")));
                            dialog.dismiss();
                        }
                    }
                });
        dialog.setNegativeButton(R.string.max_version_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefManager.setBooleanPref(MainActivity.this, R.string.is_need_to_show_max_version, false);
            }
        });
        dialog.show();
    }

    private boolean isNeedToShowMinVersionDialog() {
        return CommonUtils.isNeedToShowMinVersionDialog(this);
    }

    private boolean isNeedToShowMaxVersionDialog() {
        return CommonUtils.isNeedToShowMaxVersionDialog(this);

    }

    /**
     * Only the type and wifi3g keys are handled. The changed part of mSettings is rebuilt and
     * pushed to the SDK. In the foreground, permissions are checked again with prompts, because a
     * new type can need a new permission: enabling call logs, for instance, adds READ_CALL_LOG.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences getPrefs,
                                          String key) {
        Log.d("main", key);
        Log.d("app", "settings changed: " + key);
        if (key.contentEquals("type") || key.contentEquals("wifi3g")) {
            if (mSettings == null) {
                mSettings = new AndroidCopySettings();
            }

            // Rebuilds the type mask with the same OR fold as onMAMCreate, from the full current
            // set rather than from the change alone.
            if (key.contentEquals("type")) {
                HashSet<String> defaultType = new HashSet<String>(1);
                Set<String> type = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getStringSet("type", defaultType);

                long status = 0;
                for (String t : type) {
                    if (status == 0) {
                        status = DataType.valueOf(t).getStatusDataType();
                    } else {
                        status = status | DataType.valueOf(t).getStatusDataType();
                    }
                }
                mSettings.setType(status);
                Log.d("app", "type: " + status);
            }

            if (key.contentEquals("wifi3g")) {
                String wifi3g = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString("wifi3g", "");
                // The new wifi3g value must name a DataSaving constant. This path has no
                // empty-string fallback, so an empty or unknown value makes valueOf throw.
                mSettings.setData(DataSaving.valueOf(wifi3g));
                Log.d("app", "wifi-3g: " + wifi3g);
            }

            AndroidCopySDK.getInstance(this).setPreference(mSettings);
            if (isForeground()) {
                Log.d("MainACtivity", "showWizardIfNeed onSharedPreferenceChanged");
                handlePermissions(true);
            }
        }
    }

    /**
     * Rebuilds the archive panel in four steps: the gray "disabled" labels, then per type either
     * the disabled label or the count layout chosen by that type's bit in mSettings, then the
     * permission styling, then the total. Example: with only the SMS bit set, the SMS counts are
     * visible while the MMS and call-log rows show their disabled labels. The total adds all three
     * SDK counts, including those of disabled types.
     */
    private void UpdateDistributionInfo() {
        setSmsTextDisable();
        setMmsTextDisable();
        setCallLogTextDisable();
        AndroidcopyInfo mInfo = AndroidCopySDK.getInstance(this).getInfo();
        if ((mSettings.getType() & DataType.SMS.getStatusDataType()) == 0) {
            tv_totalSMSDisabled.setVisibility(View.VISIBLE);
            sms_content_layout.setVisibility(View.GONE);
        } else {
            tv_totalSMSDisabled.setVisibility(View.GONE);
            sms_content_layout.setVisibility(View.VISIBLE);
        }
        if ((mSettings.getType() & DataType.MMS.getStatusDataType()) == 0) {
            tv_totalMMSDisabled.setVisibility(View.VISIBLE);
            mms_content_layout.setVisibility(View.GONE);
        } else {
            tv_totalMMSDisabled.setVisibility(View.GONE);
            mms_content_layout.setVisibility(View.VISIBLE);
        }
        if ((mSettings.getType() & DataType.CallLogs.getStatusDataType()) == 0) {
            tv_totalCalllogDisabled.setVisibility(View.VISIBLE);
            calllog_content_layout.setVisibility(View.GONE);
        } else {
            tv_totalCalllogDisabled.setVisibility(View.GONE);
            calllog_content_layout.setVisibility(View.VISIBLE);
        }
        Log.d("isSMSPermissionDenied: ", String.valueOf(isSMSPermissionDenied));
        setIsSmsTextPermissionDenied(mInfo);

        setIsCallLogTextPermissionDenied(mInfo);

        tv_total_archived.setText(String.valueOf(mInfo.getTotalCallLog() + mInfo.getTotalSMS() + mInfo.getTotalMMS()));
    }

    /**
     * READ_SMS covers both messages, so one flag drives the SMS and MMS rows. When it is set, each
     * row becomes a three-line prompt with a red icon and a hidden count. Otherwise the normal
     * icons, labels and counts come back.
     */
    private void setIsSmsTextPermissionDenied(AndroidcopyInfo mInfo) {
        if (isSMSPermissionDenied) {
            StringBuilder smsString = new StringBuilder();
            smsString.append(getString(R.string.sms)).append('\n');
            smsString.append(getString(R.string.disabled)).append('\n');
            smsString.append(getString(R.string.tap_to_allow_sms_permissions));

            SpannableStringBuilder spannable = new SpannableStringBuilder(smsString.toString());
            ForegroundColorSpan colorSpanRed = new ForegroundColorSpan(getResources().getColor(R.color.red_not_autorised));
            // The red span covers characters 4 to 13 and the smaller size covers 13 to 41. These
            // are fixed offsets, so they line up with the words only for the current lengths of
            // the resource strings.
            spannable.setSpan(colorSpanRed, 4, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            RelativeSizeSpan relativeSizeSmallerSpan = new RelativeSizeSpan(0.8f); // 80% of the default size
            spannable.setSpan(relativeSizeSmallerSpan, 13, 41, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv_totalSMS.setText(spannable);
            sms_count_text.setVisibility(View.GONE);

            StringBuilder mmsString = new StringBuilder();
            mmsString.append(getString(R.string.mms)).append('\n');
            mmsString.append(getString(R.string.disabled)).append('\n');
            mmsString.append(getString(R.string.tap_to_allow_mms_permissions));

            spannable = new SpannableStringBuilder(mmsString.toString());
            spannable.setSpan(colorSpanRed, 4, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            relativeSizeSmallerSpan = new RelativeSizeSpan(0.8f);
            spannable.setSpan(relativeSizeSmallerSpan, 13, 41, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv_totalMMS.setText(spannable);
            mms_count_text.setVisibility(View.GONE);

            tv_totalSMS.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sms_distrib_icon_red), null, null, null);
            tv_totalMMS.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mms_distrib_icon_red), null, null, null);
        } else {
            sms_count_text.setVisibility(View.VISIBLE);
            mms_count_text.setVisibility(View.VISIBLE);
            tv_totalSMS.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sms_distrib_icon), null, null, null);
            tv_totalMMS.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mms_distrib_icon), null, null, null);
            sms_count_text.setText(String.valueOf(mInfo.getTotalSMS()));
            tv_totalSMS.setText(getString(R.string.sms));

            tv_totalMMS.setText(getString(R.string.mms));
            mms_count_text.setText(String.valueOf(mInfo.getTotalMMS()));
        }
    }
    private void setIsCallLogTextPermissionDenied(AndroidcopyInfo mInfo) {
        boolean isRecordingOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("recording", false);
        ForegroundColorSpan colorSpanRed = new ForegroundColorSpan(getResources().getColor(R.color.red_not_autorised));
        // The mode picks the deciding flag. Recording on with this app as default recorder uses
        // the storage flag; recording on otherwise uses call log or microphone; recording off uses
        // call log only. Example: recording on, not the default recorder, call log denied gives a
        // prompt titled with call_recordings.
        if ((isRecordingOn && CommonUtils.isDefaultRecorder(this)) ? (isStorageDenied) : (isRecordingOn ? (isReadCallLogDenied || isMicrophoneDenied) : isReadCallLogDenied)) {
            SpannableStringBuilder spannable;
            if (isRecordingOn && CommonUtils.isDefaultRecorder(this)) {
                StringBuilder callString = new StringBuilder();
                callString.append(getString(R.string.call_recordings)).append('\n');
                callString.append(getString(R.string.disabled)).append('\n');
                callString.append(getString(R.string.tap_to_allow_data_permissions));

                spannable = new SpannableStringBuilder(callString.toString());

                // The span offsets here are also fixed character positions: 15 to 24 red and 24 to
                // 57 smaller. They follow the current lengths of call_recordings, disabled and the
                // prompt string.
                spannable.setSpan(colorSpanRed, 15, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                RelativeSizeSpan relativeSizeSmallerSpan = new RelativeSizeSpan(0.8f); // 80% of the default size
                spannable.setSpan(relativeSizeSmallerSpan, 24, 57, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (isRecordingOn) {
                StringBuilder callString = new StringBuilder();
                callString.append(getString(R.string.call_recordings)).append('\n');
                callString.append(getString(R.string.disabled)).append('\n');
                callString.append(getString(R.string.tap_to_allow_call_log_permissions));

                spannable = new SpannableStringBuilder(callString.toString());

                spannable.setSpan(colorSpanRed, 15, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                RelativeSizeSpan relativeSizeSmallerSpan = new RelativeSizeSpan(0.8f); // 80% of the default size
                spannable.setSpan(relativeSizeSmallerSpan, 24, 70, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                StringBuilder callString = new StringBuilder();
                callString.append(getString(R.string.call_log)).append('\n');
                callString.append(getString(R.string.disabled)).append('\n');
                callString.append(getString(R.string.tap_to_allow_call_log_permissions));
                spannable = new SpannableStringBuilder(callString.toString());

                // Without recording the title is call_log, so the red span moves to positions 8 to
                // 17, and the smaller text runs to 63.
                spannable.setSpan(colorSpanRed, 8, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                RelativeSizeSpan relativeSizeSmallerSpan = new RelativeSizeSpan(0.8f); // 80% of the default size
                spannable.setSpan(relativeSizeSmallerSpan, 17, 63, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tv_totalCalllog.setText(spannable);
            call_count_text.setVisibility(View.GONE);
            tv_totalCalllog.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.call_distrib_icon_red), null, null, null);
            // Clicks on the row are turned on only in the denied state and off in the granted
            // state, so onClick receives this row only while its prompt is showing.
            tv_totalCalllog.setClickable(true);
        } else {
            call_count_text.setVisibility(View.VISIBLE);
            tv_totalCalllog.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.call_distrib_icon), null, null, null);
            call_count_text.setText(String.valueOf(mInfo.getTotalCallLog()));
            tv_totalCalllog.setText(isRecordingOn ? getString(R.string.call_recordings) : getString(R.string.call_log));
            tv_totalCalllog.setClickable(false);
        }

        // A denied phone-state flag turns the number field into a red, clickable prompt that opens
        // the app settings. Otherwise the field shows a number and stops taking clicks.
        if (isReadPhoneStateDenied) {
            SpannableStringBuilder spannable;
            StringBuilder numberString = new StringBuilder();
            numberString.append(getString(R.string.disabled)).append(' ');
            numberString.append(getString(R.string.tap_to_allow_phone_number_permissions));

            spannable = new SpannableStringBuilder(numberString.toString());

            spannable.setSpan(colorSpanRed, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv_edittext.setText(spannable);
            tv_edittext.setClickable(true);
            tv_edittext.setOnClickListener(this);
        } else {
            String phone = null;
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // getLine1Number can throw on Android 10 and later without privileged access,
                    // so the number stays null then.
                    phone = mTelephonyManager.getLine1Number();
                } catch (Exception e) {
                    Log.d("android 10", "does not meet the requirements to access device identifiers", e);
                }
            }
            String storedPref = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext())
                    .getString("phonenumber", "unknown");

            // getString returns its "unknown" default when the key is absent, so storedPref is
            // null only if null was stored. Otherwise the dual-SIM check picks between all numbers
            // and the stored number.
            if(phone != null && !phone.isEmpty() && storedPref == null)
            {
                tv_edittext.setText(phone);
            }
            else if (DualSimUtils.dualSimIsOn(this)) {
                tv_edittext.setText(storedPref);
                tv_mainnumber.setText(R.string.main_number_with_dual_sim);
                String allNumbers = DualSimUtils.getAllNumbers(this);
                tv_edittext.setText(allNumbers);
            } else {
                tv_mainnumber.setText(R.string.main_number);
                tv_edittext.setText(storedPref);
            }
            tv_edittext.setClickable(false);
            tv_edittext.setOnClickListener(null);
        }
    }

    /**
     * Each row opens the settings page only while its permission counts as denied, because
     * openAppSettings ignores false. The call-log row applies the recording rule without the
     * default-recorder case that its label uses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tv_totalSMS.getId() || v.getId() == tv_totalMMS.getId()) {
            openAppSettings(isSMSPermissionDenied);
        } else if (v.getId() == tv_totalCalllog.getId())
            if (PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("recording", false))
                openAppSettings(isReadCallLogDenied || isMicrophoneDenied);
            else
                openAppSettings(isReadCallLogDenied);
        else if (v.getId() == tv_edittext.getId()) {
            openAppSettings(isReadPhoneStateDenied);
        }
    }

    /**
     * Opens this app's details page with request code 2, so coming back lands in
     * onMAMActivityResult, which checks permissions again.
     */
    private void openAppSettings(boolean show) {
        if (show) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * The gray span covers positions 4 to 12 of the SMS label, a space and the "disabled" text.
     * These offsets are fixed and depend on the string lengths.
     */
    private void setSmsTextDisable() {
        StringBuilder smsString = new StringBuilder();
        smsString.append(getString(R.string.sms)).append(' ');
        smsString.append(getString(R.string.disabled));

        SpannableStringBuilder smsSpannable = new SpannableStringBuilder(smsString.toString());
        ForegroundColorSpan colorSpanGray = new ForegroundColorSpan(getResources().getColor(R.color.gray));
        smsSpannable.setSpan(colorSpanGray, 4, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv_totalSMSDisabled.setText(smsSpannable);
    }


    /**
     * Same layout as the SMS label, with the same fixed 4 to 12 gray span.
     */
    private void setMmsTextDisable() {
        StringBuilder mmsString = new StringBuilder();
        mmsString.append(getString(R.string.mms)).append(' ');
        mmsString.append(getString(R.string.disabled));

        SpannableStringBuilder mmsSpannable = new SpannableStringBuilder(mmsString.toString());
        ForegroundColorSpan colorSpanGray = new ForegroundColorSpan(getResources().getColor(R.color.gray));
        mmsSpannable.setSpan(colorSpanGray, 4, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv_totalMMSDisabled.setText(mmsSpannable);
    }

    /**
     * The call label gets a fixed 6 to 14 gray span after the call string and a space.
     */
    private void setCallLogTextDisable() {
        StringBuilder callString = new StringBuilder();
        callString.append(getString(R.string.call)).append(' ');
        callString.append(getString(R.string.disabled));

        SpannableStringBuilder callStringSpannable = new SpannableStringBuilder(callString.toString());
        ForegroundColorSpan colorSpanGray = new ForegroundColorSpan(getResources().getColor(R.color.gray));
        callStringSpannable.setSpan(colorSpanGray, 6, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_totalCalllogDisabled.setText(callStringSpannable);
    }


    /**
     * Only the exact value "WIFIOnly" shows "Wifi Only". Any other value, including the lowercase
     * "wifi only" default, shows "WIFI + 3G" because contentEquals is case-sensitive. The interval
     * text is set only when range is "now"; otherwise it stays as the layout has it.
     */
    private void UpdateSettingsInfo() {

        String range = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("wifi3g", "wifi only");
        if (range.contentEquals("WIFIOnly")) {
            tv_archivedwhen.setText("Wifi Only");
        } else {
            tv_archivedwhen.setText("WIFI + 3G");
        }

        HashSet<String> defaultType = new HashSet<String>(1);
        PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getStringSet("type", defaultType);

        boolean archived = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("recording", false);
        String interval = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("range", "wifi only");
        if (interval.contentEquals("now")) {
            tv_archivedinterval.setText("Immediately");
        }
    }

    /**
     * Sets the one-shot flag before the foreground check, so an event that arrives in the
     * background still prompts on the next resume. In the foreground it prompts right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionEvent event) {
        showPermission = true;

        if (isForeground()) {
            Log.d("MainACtivity", "showWizardIfNeed onMessageEvent");
            handlePermissions(true);
        }
    }

    /**
     * Refreshes both panels only in the foreground. In the background the next resume refreshes
     * them anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TypeEvent event) {
        if (isForeground()) {
            Log.d("MainACtivity", "TypeEvent event");
            UpdateDistributionInfo();
            UpdateSettingsInfo();
        }
    }

    /**
     * Uses the same dual-SIM or stored-number choice as onMAMResume, only while the screen is in
     * the foreground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DualSimRefreshEvent event) {
        if (isForeground()) {
            if (DualSimUtils.dualSimIsOn(this)) {
                tv_mainnumber.setText(R.string.main_number_with_dual_sim);
                String allNumbers = DualSimUtils.getAllNumbers(this);
                tv_edittext.setText(allNumbers);
            } else {
                tv_mainnumber.setText(R.string.main_number);
                String phone = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .getString("phonenumber", "unknown");
                tv_edittext.setText(phone);
            }
        }
    }

}
