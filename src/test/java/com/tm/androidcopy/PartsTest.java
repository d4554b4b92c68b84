/*
 * Covers app-wide parts: application start, push handling, BatterySaver, the splash frame
 * animation and the two background permission checks. Between @Before and @After the test instance
 * is registered on the default EventBus, and every post lands in events. device sets the
 * manufacturer and the battery-optimisation exemption, and BatterySaver's result follows both in
 * batterySaver and backgroundChecks.
 */
package com.tm.androidcopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.tm.androidcopy.permission.BatteryJob;
import com.tm.androidcopy.permission.RevokeManagerApi30;
import com.tm.androidcopysdk.BackupService;
import com.tm.androidcopysdk.GetOldMessagesService;
import com.tm.authenticatorsdk.socgen.signup.SelfSignUpEvent;
import com.tm.utils.PermissionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    /**
     * With an Object parameter this subscriber receives every posted event, because EventBus also
     * delivers events to subscribers of their supertypes.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both the manufacturer and the exemption matter: batterySaver shows the check passing for
     * another maker even while still not exempt.
     */
    private void device(String maker, boolean exempt) {
        ShadowBuild.setManufacturer(maker);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), exempt);
    }

    // Activated start with a changed version records it, restarts the archive, enqueues the roll-out work.
    @Test
    public void appStart() throws Exception {
        // Seeds an activated install whose history archive was requested but not finished. Work
        // that already existed and started services are captured or cleared first, so only this
        // start's effects are counted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("activated", true)
                .putBoolean("history_archive_clicked", true).putBoolean("history_archive_done", false).commit();
        List<WorkInfo> before = WorkManager.getInstance(app).getWorkInfosForUniqueWork("VERSION_AUTOMATIC_ROLL_OUT_WORKER_NAME").get();
        shadowOf(app).clearStartedServices();
        app.onMAMCreate();
        // The version is recorded on start. The second onMAMCreate below then sees no change and
        // starts no service.
        assertEquals("1.26.09", PreferenceManager.getDefaultSharedPreferences(app).getString("version_name", null));
        assertEquals(GetOldMessagesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<WorkInfo> after = WorkManager.getInstance(app).getWorkInfosForUniqueWork("VERSION_AUTOMATIC_ROLL_OUT_WORKER_NAME").get();
        // Keeps only work that is enqueued and was not there before, so exactly one new roll-out
        // request must remain.
        after.removeIf(w -> w.getState() != WorkInfo.State.ENQUEUED || before.stream().anyMatch(b -> b.getId().equals(w.getId())));
        assertEquals(1, after.size());
        app.onMAMCreate();
        assertNull(shadowOf(app).getNextStartedService());
    }

    // A oneTypePin push completes the pending sign-up; another type posts nothing; both start backup and battery job.
    @Test
    public void push() {
        // Without activation, setup shows the sign-up dialog. Entering a number and pressing the
        // positive button leaves a sign-up waiting for its pin.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("+4412345");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PushMessagingService push = Robolectric.buildService(PushMessagingService.class).create().get();
        JobScheduler jobs = push.getSystemService(JobScheduler.class);
        // Cancelling jobs and clearing services and events here makes the checks below count only
        // what the push itself causes.
        jobs.cancelAll();
        shadowOf(app).clearStartedServices();
        events.clear();
        // A push of another type posts nothing and does not activate. It still starts
        // BackupService and schedules exactly one job.
        push.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("Type", "other").addData("oneTypePin", "1").build());
        assertTrue(events.isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("activated", false));
        assertEquals(BackupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, jobs.getAllPendingJobs().size());
        // The oneTypePin push posts a SelfSignUpEvent with the pin, which completes the waiting
        // sign-up and fills in the number.
        push.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("Type", "oneTypePin").addData("oneTypePin", "1234").build());
        assertEquals("1234", ((SelfSignUpEvent) events.get(0)).getPin());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("activated", false));
        assertEquals("+4412345", ((TextView) c.get().findViewById(R.id.number)).getText().toString());
        // This controller is not tracked anywhere else, so the test ends its lifecycle here.
        c.pause().stop().destroy();
    }

    // A listed maker that is not exempt gets the dialog, whose button opens the exemption list; others are OK.
    @Test
    public void batterySaver() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A listed maker without the exemption fails the check. The dialog's positive button must
        // open the battery-optimisation exemption list.
        device("samsung", false);
        assertFalse(BatterySaver.getInstance().isBatteryOK());
        BatterySaver.getInstance().showDialog(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        ShadowBuild.setManufacturer("nokia");
        assertTrue(BatterySaver.getInstance().isBatteryOK());
    }

    // Frames advance in order and wrap; a stop ends the loop on the next tick with the callback.
    @Test
    public void frameAnimation() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(a);
        a.setContentView(view);
        // The stop listener field is private, so it is set by reflection under its exact field
        // name.
        AnimationsContainer.FramesSequenceAnimation anim = AnimationsContainer.getInstance().createSplashAnim(view);
        boolean[] stopped = {false};
        Field f = anim.getClass().getDeclaredField("mOnAnimationStoppedListener");
        f.setAccessible(true);
        f.set(anim, new AnimationsContainer.FramesSequenceAnimationListener() {
            public void AnimationStopped() {
                stopped[0] = true;
            }

            public void AnimationStarted() {
            }
        });
        anim.start();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        // Three frames cycle and then wrap to the first. Each 33 ms of looper time advances one
        // frame, and every frame's bitmap is compared by the resource it was decoded from.
        for (int frame : new int[]{R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_1}) {
            assertEquals(frame, shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId());
            looper.idleFor(Duration.ofMillis(33));
        }
        // stop does not fire the callback at once; it fires only on the next 33 ms tick.
        anim.stop();
        assertFalse(stopped[0]);
        looper.idleFor(Duration.ofMillis(33));
        assertTrue(stopped[0]);
    }

    // BatteryJob and RevokeManagerApi30 post PermissionEvent only when their check fails.
    @Test
    public void backgroundChecks() {
        device("samsung", false);
        // onStartJob ignores its parameters here, so null is passed. The auto-revoke check posts
        // only on API level R or above, so the second event also depends on the SDK Robolectric
        // runs.
        Robolectric.buildService(BatteryJob.class).create().get().onStartJob(null);
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(false);
        Robolectric.buildService(RevokeManagerApi30.class).create().startCommand(0, 1);
        // One event per failing check, both PermissionEvent.
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof PermissionEvent && events.get(1) instanceof PermissionEvent);
        // With the exemption granted and auto-revoke whitelisted, neither check posts, so the
        // count stays at 2.
        device("samsung", true);
        Robolectric.buildService(BatteryJob.class).create().get().onStartJob(null);
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        Robolectric.buildService(RevokeManagerApi30.class).create().startCommand(0, 1);
        assertEquals(2, events.size());
    }
}
