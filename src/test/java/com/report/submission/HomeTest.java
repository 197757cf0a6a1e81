/*
 * Robolectric tests of the home screen as the splash opens it: tiles and drawer header filled from
 * stored settings, weather and news from the test server, pull to refresh, the drawer's sign-in,
 * sign-out and tracking items, and the error toasts under maintenance. Each test builds its
 * activities one after another, passing the intent one screen starts to the next screen. Results
 * are read from shared preferences, toasts and dialogs. signIn, prefs, waitFor, server and
 * startApp are inherited from AppTest.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.report.submission.activity.MainActivity;
import com.report.submission.activity.RegisterActivity;
import com.report.submission.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class HomeTest extends AppTest {

    /** Starts the app as a user does and opens the home screen the splash starts. */
    private static MainActivity home() {
        // Removing is_staff first means the wait below passes only after this splash has stored it
        // again, not on a value left by an earlier sign-in or run.
        prefs().edit().remove("is_staff").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> prefs().contains("is_staff"));
        // Moving the main looper forward three seconds runs the splash's delayed start of the next
        // screen; without it getNextStartedActivity would find no intent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The home screen is built from the splash's own intent, so it gets whatever extras the
        // splash put on it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Tiles and header from the stored settings, weather, the news strip with "see all" last. */
    @Test
    public void homeShowsSettingsWeatherAndNews() throws Exception {
        signIn("09121110010");
        MainActivity home = home();
        assertEquals(prefs().getString("report_me_title", null), text(home, R.id.txt_my_darkhast));
        assertEquals(prefs().getString("btn_fire", null), text(home, R.id.txt_fire));
        assertEquals(prefs().getString("home_head", null), text(home, R.id.txt_title));
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header shows the phone number the user signed in with.
        assertEquals("09121110010", ((TextView) header.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.card_requests).getVisibility());

        LinearLayout news = home.findViewById(R.id.linear_khabar);
        // Weather and news arrive separately, so the test waits for both before it counts the
        // strip.
        waitFor(() -> "24°".equals(text(home, R.id.txt_temp)) && news.getChildCount() > 0);
        // Four children include the see-all element, which is the last one (index 3), as the next
        // check shows.
        assertEquals(4, news.getChildCount());
        assertEquals("آغاز طرح پاکسازی محله ها", ((TextView) news.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, news.getChildAt(3).findViewById(R.id.linear_see).getVisibility());
        // Waiting for the spinner to stop keeps the test from ending while a load is still
        // running.
        waitFor(() -> !((SwipeRefreshLayout) home.findViewById(R.id.refreshLayout)).isRefreshing());
    }

    /** Pull to refresh loads the news again in place of the old strip, not after it. */
    @Test
    public void pullToRefreshReloadsNewsOnce() throws Exception {
        MainActivity home = home();
        LinearLayout news = home.findViewById(R.id.linear_khabar);
        waitFor(() -> news.getChildCount() > 0);
        // The current see-all view is kept so the wait below can tell a rebuilt strip from the old
        // one.
        View seeAll = news.getChildAt(news.getChildCount() - 1);
        SwipeRefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reading it by
        // reflection and calling onRefresh runs the same code a pull would, without simulating the
        // gesture. If that field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The strip counts as reloaded once its last child is a new view. A count of four rather
        // than eight then shows the old children were replaced, not appended to.
        waitFor(() -> news.getChildCount() > 0 && news.getChildAt(news.getChildCount() - 1) != seeAll);
        assertEquals(4, news.getChildCount());
    }

    /** Drawer: sign-in/sign-out item by state, empty tracking code, sign in (3) and sign out ("null"). */
    @Test
    public void drawerFollowsSignInState() throws Exception {
        MainActivity out = home();
        Menu menu = ((NavigationView) out.findViewById(R.id.nav_view)).getMenu();
        // When signed out, item_8 is hidden and item_9 is shown; the signed-in half below expects
        // the reverse.
        assertFalse(menu.findItem(R.id.item_8).isVisible());
        assertTrue(menu.findItem(R.id.item_9).isVisible());
        // item_2 opens the tracking dialog. Sending with no code leaves the dialog showing and
        // raises a prompt toast.
        out.onNavigationItemSelected(menu.findItem(R.id.item_2));
        Dialog track = ShadowDialog.getLatestDialog();
        track.findViewById(R.id.txt_send_code).performClick();
        assertEquals("کد پیگیری را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(track.isShowing());
        out.onNavigationItemSelected(menu.findItem(R.id.item_9));
        Intent register = shadowOf(out).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The drawer passes 3 as the activity extra, and the home screen finishes once the sign-in
        // screen starts.
        assertEquals(3, register.getIntExtra("activity", 0));
        assertTrue(out.isFinishing());

        signIn("09121110011");
        MainActivity in = home();
        menu = ((NavigationView) in.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.item_8).isVisible());
        assertFalse(menu.findItem(R.id.item_9).isVisible());
        in.onNavigationItemSelected(menu.findItem(R.id.item_8));
        // Signing out stores the literal string "null" as the token instead of removing the key,
        // then restarts from the splash.
        assertEquals("null", prefs().getString("user_token", null));
        assertEquals(SplashActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
        assertTrue(in.isFinishing());
    }

    /** Under maintenance (HTTP 503) news, weather and counter each show the internet error, and the spinner stops. */
    @Test
    public void homeUnderMaintenanceShowsInternetError() {
        startApp();
        // Clearing earlier toasts makes the count of three cover only this screen's failed calls:
        // articles, weather and counter.
        ShadowToast.reset();
        server.fail("articles|get_weather|counter");
        // The home screen is built directly, without the splash, after startApp.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(home.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.refreshLayout)).isRefreshing());
        // With articles failing, nothing is added to the strip, not even the see-all element.
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.linear_khabar)).getChildCount());
    }

    /**
     * Reads a TextView's text by id; a view of another type fails the cast.
     */
    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
