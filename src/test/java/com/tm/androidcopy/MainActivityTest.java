/*
 * Drives MainActivity under Robolectric through sign-up, counters, permission prompts, version
 * dialogs, notifications and changes of selected types. Each test seeds the default preferences
 * and the androidcopysdk preferences before starting the activity, then checks views, dialogs,
 * started intents and stored values. Activities started through start are recorded so tearDown can
 * end their lifecycles.
 */
package com.tm.androidcopy;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tm.androidcopysdk.BackupService;
import com.tm.authenticatorsdk.socgen.AuthenticatorSDK;
import com.tm.authenticatorsdk.socgen.signup.SelfSignUpEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds every controller created by start, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<MainActivity>> built = new ArrayList<>();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A static field keeps its value between tests in the same JVM, so it is reset before each
        // test.
        MainActivity.showPermission = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : built) {
            // Only controllers made by start are listed. The notification test builds its own
            // controller and destroys it itself.
            c.pause().stop().destroy();
        }
    }

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent);
        built.add(c);
        return c.setup().get();
    }

    /**
     * With no types given, the type key stays unset, so MainActivity's default selection applies;
     * typeChangeUpdatesSdkMask relies on this and sees mask 7. commit writes synchronously, so the
     * values are in place before the activity starts.
     */
    private MainActivity startActivated(String... types) {
        SharedPreferences.Editor e = prefs.edit().putBoolean("activated", true);
        if (types.length > 0) {
            e.putStringSet("type", new HashSet<>(Arrays.asList(types)));
        }
        e.commit();
        return start(new Intent());
    }

    private static TextView view(MainActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the last permission request is visible here, so each check reflects the most recent
     * request.
     */
    private static List<String> asked(MainActivity a) {
        return Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Scans every dialog shown during the test and keeps the last one that is still showing and is
     * an AlertDialog with exactly this message. If none matches, the message becomes the failure
     * text.
     */
    private static AlertDialog shown(String message) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                found = (AlertDialog) d;
            }
        }
        assertTrue(message, found != null);
        return found;
    }

    private void assertOpensAppSettings(MainActivity a, int id) {
        view(a, id).performClick();
        // The click must start the settings screen for a result, and the screen must target this
        // app's package.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    // The authenticator's number and a pin from SelfSignUpEvent activate the install.
    @Test
    public void signUpActivatesAndShowsNumber() {
        MainActivity a = start(new Intent());
        // The latest dialog is the sign-up prompt shown when the install is not activated. Its
        // view is the EditText for the number.
        AlertDialog signUp = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(signUp).getView()).setText("+15550001");
        signUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The pin event completes the sign-up begun by the positive button. Both checks follow the
        // post directly, with no looper idle in between.
        EventBus.getDefault().post(new SelfSignUpEvent("1234", true));
        assertTrue(prefs.getBoolean("activated", false));
        assertEquals("+15550001", view(a, R.id.number).getText().toString());
    }

    // Failures: -3 and other codes show their ErrorEvent texts; "User Cancelled" closes the screen.
    @Test
    public void signUpFailures() {
        MainActivity a = start(new Intent());
        AlertDialog signUp = ShadowAlertDialog.getLatestAlertDialog();
        // Code -3 gets the SSL text and 500 gets the general text. Both dialogs are still showing
        // when shown searches for them.
        a.onFailure(-3, "handshake");
        shown(a.getString(R.string.signup_ssl_error));
        a.onFailure(500, "server");
        shown(a.getString(R.string.signup_general_error));
        assertFalse(a.isFinishing());
        // The sign-up dialog's negative button closes the screen without setting activated.
        signUp.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertFalse(prefs.getBoolean("activated", false));
    }

    // A backup run fills the totals; an unselected type shows its disabled label; status texts.
    @Test
    public void mainScreenCountersAndStatus() {
        shadowOf(app).grantPermissions(READ_SMS, READ_CALL_LOG, READ_PHONE_STATE);
        // Registers the test provider under the authorities of Telephony.Sms.CONTENT_URI and
        // CallLog.Calls.CONTENT_URI. The loop inserts ids 1 to 3 into SMS and 1 to 2 into the call
        // log, giving the expected 3, 2 and total 5.
        Robolectric.setupContentProvider(RowsProvider.class, "sms");
        Robolectric.setupContentProvider(RowsProvider.class, "call_log");
        for (long id = 1; id <= 3; id++) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, row);
            if (id < 3) {
                app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
            }
        }
        MainActivity a = startActivated("SMS", "CallLogs");
        // Robolectric records started services without running them, so the BackupService start is
        // taken from the recorded intent and run by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BackupService.class, service).create().startCommand(0, 1);
        assertEquals("3", view(a, R.id.sms_count_text).getText().toString());
        assertEquals("2", view(a, R.id.call_count_text).getText().toString());
        assertEquals("5", view(a, R.id.total_archive_number).getText().toString());
        // MMS is not among the selected types, so its disabled label shows; SMS is selected, so
        // its label stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mms_disable_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sms_disable_text).getVisibility());
        a.onStatus("synching", "");
        assertEquals("Archiver Running", view(a, R.id.status).getText().toString());
        a.onStatus("idle", "");
        assertEquals("Congrats! Everything is Archived", view(a, R.id.status).getText().toString());
    }

    // Requests follow the selected types; a permanently denied READ_SMS is red and opens app settings.
    @Test
    public void permissionsFollowTypesAndDeniedSmsOpensSettings() {
        // Only SMS is selected and nothing is granted. READ_SMS and READ_PHONE_STATE are
        // requested, READ_CALL_LOG is not, and the SMS row shows the red tap-to-allow text instead
        // of a count.
        MainActivity a = startActivated("SMS");
        assertTrue(asked(a).contains(READ_SMS));
        assertTrue(asked(a).contains(READ_PHONE_STATE));
        assertFalse(asked(a).contains(READ_CALL_LOG));
        TextView sms = view(a, R.id.sms_dis_text);
        assertTrue(sms.getText().toString().endsWith(a.getString(R.string.tap_to_allow_sms_permissions)));
        // The first ForegroundColorSpan across the whole text must carry the not-authorised red.
        ForegroundColorSpan red = ((Spanned) sms.getText()).getSpans(0, sms.length(), ForegroundColorSpan.class)[0];
        assertEquals(a.getColor(R.color.red_not_autorised), red.getForegroundColor());
        assertEquals(View.GONE, a.findViewById(R.id.sms_count_text).getVisibility());
        assertOpensAppSettings(a, R.id.sms_dis_text);
    }

    // A phone-state denial makes the number open app settings and leaves the call-log total.
    @Test
    public void phoneStateDenialIsKeptApartFromCallLog() {
        // Only READ_CALL_LOG is granted and the SDK's call-log total is seeded as 7.
        // READ_PHONE_STATE therefore stays denied, and the number view opens app settings.
        shadowOf(app).grantPermissions(READ_CALL_LOG);
        app.getSharedPreferences("androidcopysdk", Context.MODE_PRIVATE).edit().putLong("total_CallLogs", 7).commit();
        MainActivity a = startActivated("CallLogs");
        assertOpensAppSettings(a, R.id.number);
        // Delivers a phone-state denial with request code 232. The call-log row must keep its
        // plain label and the stored total of 7.
        a.onRequestPermissionsResult(232, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.call_log), view(a, R.id.call_dis_text).getText().toString());
        assertEquals("7", view(a, R.id.call_count_text).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_count_text).getVisibility());
        assertOpensAppSettings(a, R.id.number);
    }

    // A minimum version above the running one forces the update dialog; the optional one clears its flag.
    @Test
    public void versionDialogs() {
        // A minimum version above the running one must bring up a dialog that cannot be cancelled.
        app.getSharedPreferences("androidcopysdk", Context.MODE_PRIVATE).edit().putInt("min_version", 12610).commit();
        MainActivity a = startActivated();
        assertFalse(shadowOf(shown(a.getString(R.string.min_version_dialog_text))).isCancelable());
        // The minimum is cleared so the forced dialog does not return on the resumes below.
        app.getSharedPreferences("androidcopysdk", Context.MODE_PRIVATE).edit().putInt("min_version", 0).commit();
        // Each pass sets the flag again and pauses and resumes to repeat the check. Whichever
        // button is pressed, the optional dialog clears the flag.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            prefs.edit().putBoolean("is_need_to_show_max_version", true).commit();
            // The controller at index 0 belongs to a, the only activity started in this test.
            built.get(0).pause().resume();
            shown(a.getString(R.string.max_version_dialog_text)).getButton(button).performClick();
            idle();
            assertFalse(prefs.getBoolean("is_need_to_show_max_version", true));
        }
    }

    // A notification id extra cancels that notification; an instance brought to front closes itself.
    @Test
    public void notificationCancelledAndSecondInstanceCloses() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id = 5; id <= 6; id++) {
            nm.notify(id, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        }
        // Notification 5 is named in the extra, while 6 must survive. The brought-to-front flag
        // makes this instance finish as soon as it is created.
        Intent intent = new Intent().putExtra("notification_id_key", 5)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).create();
        // Only 6 is left active, so exactly the notification named by the extra was cancelled.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(6, shadowOf(nm).getActiveNotifications()[0].getId());
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    // A change of "type" while the screen is alive updates the SDK's mask and re-checks permissions.
    @Test
    public void typeChangeUpdatesSdkMask() {
        // With no type stored, the SDK mask is 7 and READ_SMS is requested.
        MainActivity a = startActivated();
        assertTrue(asked(a).contains(READ_SMS));
        SharedPreferences sdk = app.getSharedPreferences("androidcopysdk", Context.MODE_PRIVATE);
        assertEquals(7, sdk.getLong("types", 0));
        // Changing the type while the activity is alive must set the mask to 4 and request the
        // call log without SMS, with no restart.
        prefs.edit().putStringSet("type", new HashSet<>(Arrays.asList("CallLogs"))).commit();
        assertEquals(4, sdk.getLong("types", 0));
        assertTrue(asked(a).contains(READ_CALL_LOG));
        assertFalse(asked(a).contains(READ_SMS));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sms_disable_text).getVisibility());
    }
}
