/*
 * Tests the tracking screens against the app's API: reports are created and changed with
 * ApiInterface calls run synchronously on the test thread, then RequestsActivity (My reports),
 * Trackrequests (details) and ActionsTakenActivity are built and their views checked once
 * background loads have landed. Each test signs in its own phone number, so its reports don't mix
 * with those of other tests. The paging tests store 11 reports, one over the 10 of a page, and
 * scrollToEnd triggers the second page. server.fail makes chosen paths fail, to check the error
 * toasts and that a failed page is asked for again.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.report.submission.activity.ActionsTakenActivity;
import com.report.submission.activity.RegisterActivity;
import com.report.submission.activity.RequestsActivity;
import com.report.submission.activity.Trackrequests;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class TrackingTest extends AppTest {

    /**
     * Created once for the class from the app's own RetrofitClient, so the test data goes through
     * the same interface the screens use.
     */
    private static final ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);

    /** Stores a report of the signed-in citizen in category 11 through the app's API; returns its code. */
    private static String report(String token, String subject) throws Exception {
        // nanoTime gives each report a fresh tracking code, so reports stored by different tests
        // don't share one.
        String code = String.valueOf(System.nanoTime());
        // execute() runs the call synchronously; any status other than 10 fails the helper before
        // a code is returned. The code is sent by the client, so it is known without reading the
        // response.
        assertEquals(10, (int) api.report_add(App.TOKEN, token, subject, "شرح " + subject, "نشانی",
                35.7, 51.4, code, 11).execute().body().getStatus());
        return code;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * has no such id.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** My reports list, then a report's details and its attachments (audio and image icons). */
    @Test
    public void myReportsOpenDetails() throws Exception {
        String token = signIn("09122220010");
        String code = report(token, "چراغ خاموش 0010");
        // Uploaded in this order, which the icons asserted below follow: voice.mp3 the play icon,
        // photo.jpg the image icon.
        for (String name : new String[]{"voice.mp3", "photo.jpg"}) {
            // The upload results are not checked here; a failed upload shows later as a wrong
            // child count in linear_files.
            api.report_file_send(App.TOKEN, MultipartBody.Part.createFormData("file", name,
                    RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2})), code).execute();
        }

        RequestsActivity list = Robolectric.buildActivity(RequestsActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Exactly one row, since this newly signed-in user has stored only this report.
        waitFor(() -> recycler.getChildCount() == 1);
        View row = recycler.getChildAt(0);
        assertEquals("چراغ خاموش 0010", text(row, R.id.txt_subject));
        assertEquals("ثبت شده", text(row, R.id.txt_status));
        row.findViewById(R.id.card_item).performClick();

        // The intent the row's click started is handed to buildActivity, so Trackrequests gets the
        // same extras the list put in it.
        Trackrequests details = Robolectric.buildActivity(Trackrequests.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        View screen = details.getWindow().getDecorView();
        assertEquals("چراغ خاموش 0010", text(screen, R.id.txt_subject));
        assertEquals(code, text(screen, R.id.txt_code));
        // Category 11, passed by report(), must show under this name.
        assertEquals("جمع آوری زباله", text(screen, R.id.txt_category));
        LinearLayout files = details.findViewById(R.id.linear_files);
        assertEquals(2, files.getChildCount());
        int[] icons = {R.drawable.ic_baseline_play_arrow_24, R.drawable.ic_baseline_image_24};
        for (int i = 0; i < 2; i++) {
            ImageView img = files.getChildAt(i).findViewById(R.id.img_attach);
            // getCreatedFromResId tells which drawable resource the image was built from.
            assertEquals(icons[i], shadowOf(img.getDrawable()).getCreatedFromResId());
        }
    }

    /** The drawer's dialog hands Trackrequests the code with id 1; `report/study` fills it. */
    @Test
    public void trackByCode() throws Exception {
        String code = report(signIn("09122220011"), "خرابی آسفالت 0011");
        // Signs the user out with the literal string "null", so Trackrequests must load the report
        // by its code alone.
        prefs().edit().putString("user_token", "null").commit();

        // Only code and id are passed, with no report data, so every field asserted below must
        // come from the lookup.
        Trackrequests details = Robolectric.buildActivity(Trackrequests.class,
                new Intent().putExtra("code", code).putExtra("id", 1)).setup().get();
        View screen = details.getWindow().getDecorView();
        // The fields fill in after the background answer, so the wait is on the subject becoming
        // non-empty.
        waitFor(() -> text(screen, R.id.txt_subject).length() > 0);
        assertEquals("خرابی آسفالت 0011", text(screen, R.id.txt_subject));
        assertEquals("شرح خرابی آسفالت 0011", text(screen, R.id.txt_description));
        assertEquals("ثبت شده", text(screen, R.id.txt_status));
        assertEquals(code, text(screen, R.id.txt_code));
        assertEquals("نشانی", text(screen, R.id.txt_address));
        assertEquals(View.GONE, details.findViewById(R.id.card_desc).getVisibility());
    }

    /** An unknown tracking code: the server's "not found" toast, and the screen closes. */
    @Test
    public void unknownTrackingCode() {
        Trackrequests details = Robolectric.buildActivity(Trackrequests.class,
                new Intent().putExtra("code", "0").putExtra("id", 1)).setup().get();
        // The screen closes itself; the toast carries the server's message as is.
        waitFor(details::isFinishing);
        assertEquals("گزارشی با این مشخصات پیدا نشد", ShadowToast.getTextOfLatestToast());
        // The subject was never filled before the screen closed.
        assertEquals("", text(details.getWindow().getDecorView(), R.id.txt_subject));
    }

    /** A report an expert set to status 10 shows on the actions-taken list, signed out. */
    @Test
    public void actionsTakenListsDoneReport() throws Exception {
        String token = signIn("09122220012");
        report(token, "نظافت انجام شد 0012");
        // The newly signed-in user has one report, so the first of page 1 is the one just stored.
        int id = api.report_me(App.TOKEN, token, 1).execute().body().getReports().get(0).getId();
        // The change is made with the token of a second account, and must return status 10 before
        // the list is checked.
        assertEquals(10, (int) api.report_change(App.TOKEN, signIn("09120000003"), id, 10, 0, "پاکسازی شد")
                .execute().body().getStatus());
        // Signed out, so the list can't depend on the user who stored the report.
        prefs().edit().putString("user_token", "null").commit();

        ActionsTakenActivity list = Robolectric.buildActivity(ActionsTakenActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Other tests' done reports may be listed too, so only the first row, expected to be this
        // newest one, is checked.
        waitFor(() -> recycler.getChildCount() > 0);
        assertEquals("نظافت انجام شد 0012", text(recycler.getChildAt(0), R.id.txt_subject));
        assertEquals("انجام شده", text(recycler.getChildAt(0), R.id.txt_status));
    }

    /** Status 1 (an unknown user_token) sends My reports to RegisterActivity with its number 2. */
    @Test
    public void unknownUserGoesToSignIn() {
        prefs().edit().putString("user_token", "bogus-0013").commit();
        RequestsActivity list = Robolectric.buildActivity(RequestsActivity.class).setup().get();
        waitFor(list::isFinishing);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The int extra's default 0 makes a missing "activity" extra fail the assertion.
        assertEquals(2, next.getIntExtra("activity", 0));
        assertEquals("لطفا دوباره وارد شوید", ShadowToast.getTextOfLatestToast());
    }

    /** Stores the reports 0 to count - 1 of a newly signed-in citizen, and opens My reports on them. */
    private static RecyclerView myReports(String phone, int count) throws Exception {
        String token = signIn(phone);
        for (int i = 0; i < count; i++) {
            // Subjects run from "گزارش 0" to "گزارش count-1" in order of storing; with count 11
            // the newest, "گزارش 10", is expected first in the list.
            report(token, "گزارش " + i);
        }
        RecyclerView recycler = Robolectric.buildActivity(RequestsActivity.class).setup().get()
                .findViewById(R.id.recycler_view);
        // Returns as soon as page 1 has drawn a row; page 2 is left to the caller.
        waitFor(() -> recycler.getChildCount() > 0);
        return recycler;
    }

    /** Scrolls the list to its last row, from the top, as a user does. */
    private static void scrollToEnd(RecyclerView recycler) {
        // Going to the top first makes the jump to the end a real position change, even when an
        // earlier call left the list at its end.
        recycler.scrollToPosition(0);
        // idle runs the layout pass, so the position is applied before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // With the first 10 rows loaded this is position 9, the last one, where the second page
        // must be asked for.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** More than page_size (10) reports: page 2 is asked for only when My reports is scrolled to its end. */
    @Test
    public void secondPageAppended() throws Exception {
        RecyclerView recycler = myReports("09122220014", 11);
        // The pause and idle give an unrequested page 2 time to arrive, so the count of 10 below
        // proves it waited for the scroll.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, recycler.getAdapter().getItemCount());
        // Newest first: the last report stored heads the list.
        assertEquals("گزارش 10", text(recycler.getChildAt(0), R.id.txt_subject));
        scrollToEnd(recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 11);
        // Rows off screen have no view holder, so position 10 is scrolled to and waited for before
        // it is read.
        recycler.scrollToPosition(10);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(10) != null);
        // The oldest report is appended as row 10, after the first page.
        assertEquals("گزارش 0", text(recycler.findViewHolderForAdapterPosition(10).itemView, R.id.txt_subject));
    }

    /** A page 2 that fails shows the internet toast, and the next scroll to the end asks for it again. */
    @Test
    public void failedPageAskedAgain() throws Exception {
        RecyclerView recycler = myReports("09122220015", 11);
        // Only report/me fails, after page 1 has loaded, so the failure hits the page-2 request.
        server.fail("report/me");
        scrollToEnd(recycler);
        waitFor(() -> recycler.getContext().getString(R.string.internet).equals(ShadowToast.getTextOfLatestToast()));
        // fail(null) is how this test lets report/me answer again.
        server.fail(null);
        // A list that gave up after the failure would stay at 10 rows; this scroll must ask for
        // page 2 again.
        scrollToEnd(recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 11);
    }

    /** A pull to refresh while page 2 is on its way starts paging again: the next scroll to the end appends it. */
    @Test
    public void refreshDuringPageResumesPaging() throws Exception {
        RecyclerView recycler = myReports("09122220016", 11);
        // Starts the page-2 request; the refresh below runs before its answer is awaited.
        scrollToEnd(recycler);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) recycler.getParent();
        // SwipeRefreshLayout keeps its listener in the private field mListener, read by reflection
        // so the app's refresh runs as on a pull; NoSuchFieldException follows if the library
        // names it differently.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // After the refresh the list is back to page 1's 10 rows.
        assertEquals(10, recycler.getAdapter().getItemCount());
        scrollToEnd(recycler);
        // Paging must work again after the refresh: the next scroll to the end appends the 11th
        // row.
        waitFor(() -> recycler.getAdapter().getItemCount() == 11);
    }

    /** HTTP errors on My reports and Actions taken: the internet toast, and the screens stay up. */
    @Test
    public void listsShowServerErrors() {
        // The pattern ".*" makes every path fail, for both screens below.
        server.fail(".*");
        for (Class<? extends Activity> screen : List.of(RequestsActivity.class, ActionsTakenActivity.class)) {
            // Cleared for each screen, so the first screen's toast can't satisfy the second
            // screen's wait.
            ShadowToast.reset();
            Activity list = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> list.getString(R.string.internet).equals(ShadowToast.getTextOfLatestToast()));
            // On an HTTP error the screen stays open, unlike the status-1 case, which finishes and
            // goes to sign-in.
            assertFalse(list.isFinishing());
        }
    }
}
