/*
 * Finds the app's launcher activity through the package manager, as the system resolves it from
 * the manifest. The test runs that activity until it starts the home screen, then checks the home
 * screen against the settings the splash stored. The printed news count subtracts one to leave out
 * the see-all element.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.report.submission.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LauncherTest extends AppTest {

    /** The launcher activity, as Android resolves it, opens the home screen filled from `start`. */
    @Test
    public void launcherOpensHomeAfterSplash() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.report.submission");
        // The class comes from the resolved component, so the test follows whichever activity the
        // manifest marks as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The key appearing in the "Prefs" file (mode 0, MODE_PRIVATE) marks the splash's settings
        // load as finished.
        waitFor(() -> splash.getSharedPreferences("Prefs", 0).contains("report_add_title"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView sabt = home.findViewById(R.id.txt_sabt);
        assertEquals(splash.getSharedPreferences("Prefs", 0).getString("report_add_title", null),
                sabt.getText().toString());
        LinearLayout news = home.findViewById(R.id.linear_khabar);
        // More than one child means at least one article has arrived besides the see-all element.
        waitFor(() -> news.getChildCount() > 1);
        System.out.println("Home screen: " + sabt.getText() + " | news: " + (news.getChildCount() - 1));
    }
}
