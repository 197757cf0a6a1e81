/*
 * Drives SplashActivity under Robolectric through its start-up paths: cached branding, the start
 * settings stored in shared preferences, the optional and forced update dialogs, the no-network
 * dialog, back press and rotation, and a failing start call. Each test builds the activity with
 * setup(), waits with waitFor until background work shows in prefs() or a dialog, then moves the
 * main looper's clock with idleFor. The 2900 ms and 100 ms steps bracket the 3 s deadline, so
 * MainActivity must start exactly at it and not before.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.report.submission.activity.MainActivity;
import com.report.submission.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * prefs(), waitFor and server are inherited from AppTest and shared by every test here.
 */
public class StartTest extends AppTest {

    /** Cached branding shown, `start` settings stored, home opened after 3 s (not before). */
    @Test
    public void splashStoresSettingsThenOpensHome() {
        // commit() writes synchronously, so the value is already stored when the splash's onCreate
        // reads it; apply() could still be pending.
        prefs().edit().putString("title", "cached title").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Read right after setup() and before any waiting, so the text can only come from the
        // cached preference and not from the server's answer.
        assertEquals("cached title", ((TextView) splash.findViewById(R.id.txt_title)).getText().toString());
        // citi_id serves as the sign that the start answer has been stored; the asserts below
        // expect the other keys to be written by then too.
        waitFor(() -> prefs().contains("citi_id"));
        assertEquals("سامانه گزارش شهروندی", prefs().getString("title", null));
        assertEquals("101,102,103,104", prefs().getString("citi_id", null));
        assertEquals("201,202,203", prefs().getString("staff_id", null));
        // The default 0 makes a missing key fail the assertion instead of passing it.
        assertEquals(41, prefs().getInt("fire_report_id", 0));

        // idleFor runs only the main-looper tasks due within the span: at 2900 ms nothing may be
        // started, and the next 100 ms reach 3000 ms, when the home must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // getNextStartedActivity removes the intent it returns, so null here means nothing has
        // been started so far.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Below latest_version: "later" closes the dialog and the home opens 3 s after it; below min_version: no way past it. */
    @Test
    public void updateDialogOptionalThenForced() {
        // versionCode 1 puts the app below latest_version only, so the dialog is optional; the 0
        // set further down also falls below min_version, so that dialog is forced.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.getInternalMutablePackageInfo("com.report.submission").versionCode = 1;
        SplashActivity optional = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog shows only after the start answer arrives in the background, hence the wait
        // rather than an immediate read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("نسخه جدید", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        // txt_false is the "later" button; it being visible is what makes the update skippable.
        TextView later = dialog.findViewById(R.id.txt_false);
        assertEquals(View.VISIBLE, later.getVisibility());
        // The extra second before the click checks that the timer runs from the dismissal: 1 s
        // plus 2900 ms is 3.9 s after setup and still no home, yet 3 s after the click it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        later.performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(optional).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(optional).getNextStartedActivity().getComponent().getClassName());

        // The first dialog is still what getLatestDialog returns until a new one shows, so the
        // wait compares against it.
        pm.getInternalMutablePackageInfo("com.report.submission").versionCode = 0;
        SplashActivity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog forcedDialog = ShadowDialog.getLatestDialog();
        assertTrue(forcedDialog.isShowing());
        // With txt_false gone, the forced dialog offers no way past it.
        assertEquals(View.GONE, forcedDialog.findViewById(R.id.txt_false).getVisibility());
        // Ten seconds is far past the 3 s timer, so a home started at any point would be caught
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    /** Without a network: the dialog offers SMS, retry keeps it up with a toast, retry online goes on. */
    @Test
    public void noInternetDialogRetriesUntilConnected() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the real network can be restored later in the test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager cm = shadowOf(manager);
        // A null active network is how the splash must see the device as offline.
        cm.setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No waitFor: the dialog is expected at once from setup, before any call can go out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txt_true).performClick();
        // txt_true must start an SMS intent whose data is exactly "sms:500000".
        assertEquals("sms:500000", shadowOf(splash).getNextStartedActivity().getDataString());

        // Retry while still offline: only a toast, and the dialog stays up.
        dialog.findViewById(R.id.txt_false).performClick();
        assertEquals(splash.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No timer may run while the dialog is up, so 3 s later nothing has started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        cm.setActiveNetworkInfo(network);
        // Online again, the same retry dismisses the dialog and sends the start call; the is_staff
        // key marks its stored answer before the 3 s are idled.
        dialog.findViewById(R.id.txt_false).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> prefs().contains("is_staff"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** An update answer that comes after the timer has opened the home shows no dialog on the closed splash. */
    @Test
    public void lateUpdateAnswerAfterHomeOpened() {
        // versionCode 1 would bring up the optional dialog if the answer came in time.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.report.submission").versionCode = 1;
        SplashActivity splash;
        synchronized (server) { // the stand-in answers one call at a time: `start` waits for the timer
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The monitor is released only after the 3 s, so the home opened before the answer;
        // is_staff then shows the answer still arrived and was stored, yet no dialog may follow.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> prefs().contains("is_staff"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Back during the splash opens nothing later, and a splash recreated by a rotation opens the home once. */
    @Test
    public void splashLeftOrRecreatedOpensHomeOnce() {
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back press then a full teardown: this splash must leave nothing scheduled that starts
        // the home later.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
        // recreate replaces the activity, and rotated.get() returns the new instance; the old
        // instance's timer must not add a second start.
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(rotated.get()).getNextStartedActivity().getComponent().getClassName());
        // A second intent after the first would mean the home was opened twice.
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }

    /** Under maintenance (HTTP 503) the splash shows the internet error and still opens the home. */
    @Test
    public void splashUnderMaintenanceStillOpensHome() {
        // Makes the start call fail; the splash must still fall through to the home after its
        // timer.
        server.fail("start");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The toast is matched by text because only the latest one is kept by ShadowToast.
        waitFor(() -> splash.getString(R.string.internet).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
