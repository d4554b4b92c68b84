/*
 * Robolectric tests that drive the app's settings, historic-archive and recordings-folder screens
 * the way a user would, then check what those screens show, store and start. Most tests build an
 * activity, act on it through the helpers and then take it through pause, stop and destroy. tap
 * clicks a preference row by its key, sendLogs confirms the log dialog and waits for its toast,
 * and idle runs the main looper; idle has to follow a fragment commit or a click before its
 * results are read. The tests share the app's default SharedPreferences through prefs, and
 * settingsRules reads the recording switch that Frag keeps in a static field.
 */
package com.tm.androidcopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.androidcopysdk.CommonUtils;
import com.tm.androidcopysdk.GetOldMessagesService;
import com.tm.androidcopysdk.utils.ContactsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit 4 makes a new instance for each test method, so app and prefs are looked up again for
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    // Menu -> settings screen: version summary, send-logs dialog with its sent / no-network toasts.
    @Test
    public void settingsScreen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // clickMenuItem returns true only when the activity reports the item as handled.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.settings));
        // The shadow only records the start and does not launch PrefActivity, so the test builds
        // that activity itself from the recorded intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop().destroy();
        ActivityController<PrefActivity> c = Robolectric.buildActivity(PrefActivity.class, intent).setup();
        // PrefActivity's fragment sits in the content container, so it is looked up by that
        // container id.
        PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
        // Runs main-looper tasks queued during setup before the summary is read.
        idle();
        assertEquals("1.26.09", f.findPreference("version").getSummary());
        // Robolectric's default active network reports as connected, so the stub SDK writes the
        // report and posts sendLogSucceed, which should end in the log_report_sent toast.
        assertEquals(app.getString(R.string.log_report_sent), sendLogs(f));
        // With no active network the stub's isNetworkConnected is false, so the failure callback
        // runs and the no-network toast is expected instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.log_report_no_network), sendLogs(f));
        c.pause().stop().destroy();
    }

    // Call-type title and auto speaker, contacts switch, recording dialog's two boxes.
    @Test
    public void settingsRules() {
        prefs.edit().putBoolean("recording", true).commit();
        ActivityController<PrefActivity> c = Robolectric.buildActivity(PrefActivity.class).setup();
        // Frag replaces the screen's own fragment so that its findPreference override can capture
        // the recording switch.
        Frag f = new Frag();
        c.get().getFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
        // The fragment transaction commits asynchronously, so the looper has to run before its
        // preferences exist.
        idle();
        ListPreference type = (ListPreference) f.findPreference(app.getString(R.string.call_type_key));
        Preference speaker = f.findPreference(app.getString(R.string.auto_speaker_key));
        assertEquals("Record: All calls", type.getTitle());
        tap(f, type.getKey());
        // Picking the entry at index 1 is expected to set the title to outgoing calls and leave
        // the auto-speaker preference enabled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Record: Outgoing calls", type.getTitle());
        assertTrue(speaker.isEnabled());
        tap(f, type.getKey());
        // Picking index 0 is expected to store "1" and to disable the auto-speaker preference.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("1", prefs.getString(type.getKey(), ""));
        assertFalse(speaker.isEnabled());

        SwitchPreference contacts = (SwitchPreference) f.findPreference("contacts");
        tap(f, "contacts");
        // READ_CONTACTS is not granted yet, so the tap brings up a dialog; its negative button
        // should leave the switch and ContactsUtils' stored value off, and the app-details
        // settings screen should be the next activity started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(contacts.isChecked());
        assertFalse(ContactsUtils.getPrefValue(app));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        // Once the permission is granted, one tap is expected to turn the switch and the stored
        // value on with no dialog click.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        tap(f, "contacts");
        assertTrue(contacts.isChecked() && ContactsUtils.getPrefValue(app));

        // The recording switch is not in the list, so tap cannot reach it and its listener is
        // called directly; Frag.recording is still null here if the screen never looked up
        // "recording".
        Frag.recording.getOnPreferenceChangeListener().onPreferenceChange(Frag.recording, true);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK stays disabled until both boxes are ticked: legal alone leaves it off, adding terms
        // turns it on, and unticking legal turns it off again.
        assertFalse(ok.isEnabled());
        d.findViewById(R.id.legal).performClick();
        assertFalse(ok.isEnabled());
        d.findViewById(R.id.terms).performClick();
        assertTrue(ok.isEnabled());
        d.findViewById(R.id.legal).performClick();
        assertFalse(ok.isEnabled());
        c.pause().stop().destroy();
    }

    // Archive now stores the flag, disables itself, starts the archive, which off Wi-Fi waits for it;
    // later visits show its state.
    @Test
    public void historicArchive() {
        ActivityController<HistoryPrefActivity> c = Robolectric.buildActivity(HistoryPrefActivity.class).setup();
        idle();
        Button now = c.get().findViewById(R.id.button_archive_now);
        // Archive now is expected to store the clicked flag, disable its button and request
        // GetOldMessagesService.
        now.performClick();
        assertTrue(prefs.getBoolean("history_archive_clicked", false));
        assertFalse(now.isEnabled());
        // Robolectric records started services without creating them, so the recorded intent is
        // taken here and the service is run by hand below.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetOldMessagesService.class.getName(), service.getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network makes the stub service's isWifiConnected false, so its first
        // run has to wait.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The service is created and started but never destroyed, so the receiver it registers
        // while waiting stays registered for the broadcast below.
        Robolectric.buildService(GetOldMessagesService.class, service).create().startCommand(0, 1);
        PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(R.id.content_history);
        // Each tap flips the stored flag; it ends false so that the later archive run does not
        // also need charging.
        tap(f, app.getString(R.string.pref_historic_save_battery_key));
        assertTrue(prefs.getBoolean("save_battery_pref", false));
        tap(f, app.getString(R.string.pref_historic_save_battery_key));
        assertFalse(prefs.getBoolean("save_battery_pref", true));
        c.pause().stop().destroy();

        // A new visit should show the waiting text, because history_archive_done has not been set
        // yet.
        assertEquals("waiting for WIFI", statusOfNewVisit());
        // Setting the network sends no broadcast by itself, which is why the connectivity
        // broadcast is sent by hand below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The SDK's archive skips SMS without READ_SMS.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(RowsProvider.class, "sms");
        // Inserts rows with ids 1 and 2. On the first run no mark_SMS is stored, so the stub
        // counts both: total_SMS becomes 2, mark 2 and floor 1.
        for (long id = 1; id <= 2; id++) {
            ContentValues v = new ContentValues();
            v.put("_id", id);
            app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, v);
        }
        assertFalse(prefs.getBoolean("history_archive_done", false));
        // The waiting receiver gets this broadcast when the looper runs; with Wi-Fi and
        // save-battery off, archiveIfReady archives, sets the done flag and archive_time, and
        // unregisters the receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(prefs.getBoolean("history_archive_done", false));
        assertEquals(2, CommonUtils.sdkPrefs(app).getLong("total_SMS", 0));
        String time = prefs.getString("archive_time", "");
        assertFalse(time.isEmpty());
        // Once the archive is done, a new visit shows the stored archive time as its status.
        assertEquals(time, statusOfNewVisit());
    }

    // No folder -> "not selected", Done disabled; a tree URI without ':' saves nothing; one with it saves
    // the folder and enables Done; back ignored.
    @Test
    public void recordingsFolder() {
        ActivityController<RecordedCallsActivity> c = Robolectric.buildActivity(RecordedCallsActivity.class).setup();
        RecordedCallsActivity a = c.get();
        TextView folder = a.findViewById(R.id.recordingFolderTextView);
        Button done = a.findViewById(R.id.doneButton);
        assertEquals(a.getString(R.string.not_selected_recorded_folder), folder.getText().toString());
        assertFalse(done.isEnabled());
        a.findViewById(R.id.selectFolderButton).performClick();
        // receiveResult matches the result to the chooser intent that was started for a result, so
        // the same intent is passed each time.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.example.documents/tree/Recordings")));
        assertEquals(a.getString(R.string.not_selected_recorded_folder), folder.getText().toString());
        assertFalse(done.isEnabled());
        // The folder name shown and saved is the part after ':', so "primary:Recordings" gives
        // "Recordings".
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary:Recordings")));
        assertEquals("Recordings", CommonUtils.getSavedCallFolderPref(a));
        assertEquals("Recordings", folder.getText().toString());
        assertTrue(done.isEnabled());
        // Back is expected to be ignored, so the activity only finishes through the Done button.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        done.performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Builds a fresh history screen, checks that Archive now stays disabled after the earlier
     * click, and returns the status text before tearing the screen down.
     */
    private String statusOfNewVisit() {
        ActivityController<HistoryPrefActivity> c = Robolectric.buildActivity(HistoryPrefActivity.class).setup();
        assertFalse(c.get().findViewById(R.id.button_archive_now).isEnabled());
        String s = ((TextView) c.get().findViewById(R.id.history_archive_status)).getText().toString();
        c.pause().stop().destroy();
        return s;
    }

    /**
     * Counts the toasts first, so a new one can be told apart from earlier ones.
     */
    private static String sendLogs(PreferenceFragment f) throws InterruptedException {
        int n = ShadowToast.shownToastCount();
        tap(f, "logs");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 250 times at 20 ms each, about five seconds, running the looper each time
        // until a new toast shows; if none does, the text of an older toast is returned.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == n; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Clicks every list row whose preference has the given key, building a fresh row view for the
     * click; an unknown key clicks nothing and fails no check here.
     */
    private static void tap(PreferenceFragment f, String key) {
        // Idling first makes sure the list is filled before it is searched, and idling after runs
        // whatever the click posted.
        idle();
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The app's settings fragment; keeps the recording switch, which the screen removes from its list.
    public static class Frag extends PrefFragment {
        /**
         * Static so the test can read it without holding the fragment instance; it stays null
         * until a lookup of "recording" finds the switch.
         */
        static SwitchPreference recording;

        @Override
        public Preference findPreference(CharSequence key) {
            Preference p = super.findPreference(key);
            // Only a lookup that finds the switch stores it, so a later lookup that misses keeps
            // the earlier capture.
            if ("recording".equals(key) && p != null) recording = (SwitchPreference) p;
            return p;
        }
    }
}
