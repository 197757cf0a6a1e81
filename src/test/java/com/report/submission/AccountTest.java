/*
 * Drives the citizen-side screens end to end under Robolectric: thanks forms and lists, news, the
 * profile, and report and proposal attachments, all against the server that AppTest starts. Most
 * tests first sign in a phone that is mostly their own, so the token in the preferences makes the
 * screens act as that user and one test's saved data stays out of another's lists. Screens are
 * driven by clicks on their views, and waitFor idles the main looper until a visible effect
 * appears. Results are checked on the views or read back from the server through the same
 * ApiInterface, and failures are injected with server.fail, which AppTest clears after every test.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.report.submission.activity.DestiniesMe;
import com.report.submission.activity.NewsActivity;
import com.report.submission.activity.PageNewsActivity;
import com.report.submission.activity.ProfileActivity;
import com.report.submission.activity.RequestsDestinies;
import com.report.submission.activity.SabtDestinies;
import com.report.submission.activity.SubmitProposal;
import com.report.submission.activity.Trackrequests;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustoomFile;
import com.report.submission.model.ServerData;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AccountTest extends AppTest {

    /**
     * This proxy is built while the class initialises, which comes after AppTest's static block
     * has set api.base.url, so it points at the test server; every test shares it for direct
     * server calls.
     */
    private static final ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);

    /** The thanks form sends its four fields. */
    @Test
    public void thanksIsSent() throws Exception {
        // The returned token is needed to read this user's thanks back from the server below.
        String token = signIn("09123330020");
        SabtDestinies form = Robolectric.buildActivity(SabtDestinies.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_subject)).setText("AccountTest quick repair");
        ((EditText) form.findViewById(R.id.edt_description)).setText("Fixed in a day");
        ((EditText) form.findViewById(R.id.edt_name)).setText("Ali");
        ((EditText) form.findViewById(R.id.edt_organ)).setText("Roads office");
        View send = form.findViewById(R.id.linear_send);
        send.performClick();
        // The click starts the save; the test waits until the send view is visible again, taking
        // that as the end of the call, before it reads the server.
        waitFor(() -> send.getVisibility() == View.VISIBLE);

        // get(0) is the thanks just sent because no other test in this class signs in with this
        // phone; an empty list would throw rather than fail an assertion.
        ServerData.DateRequest saved = api.destiny_me(App.TOKEN, token, 1).execute().body().getReports().get(0);
        assertEquals("AccountTest quick repair", saved.getSubject());
        assertEquals("Ali", saved.getName());
        assertEquals("Roads office", saved.getOrgan());
    }

    /** An HTTP error of destiny/save: the internet toast, and the form can be sent again. */
    @Test
    public void thanksServerErrorShowsInternetToast() throws Exception {
        signIn("09123330023");
        // The failure is set before the form is built and filled, so the save request itself gets
        // the HTTP error.
        server.fail("destiny/save");
        SabtDestinies form = Robolectric.buildActivity(SabtDestinies.class).setup().get();
        // Every field is non-empty, so the form's own check passes and the request really reaches
        // the failing endpoint.
        for (int field : new int[]{R.id.edt_subject, R.id.edt_description, R.id.edt_name, R.id.edt_organ}) {
            ((EditText) form.findViewById(field)).setText("x");
        }
        View send = form.findViewById(R.id.linear_send);
        send.performClick();
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        assertEquals(form.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
    }

    /** The thanks form refuses to send while any one of its four fields is empty. */
    @Test
    public void thanksNeedsAllFourFields() throws Exception {
        signIn("09123330021");
        SabtDestinies form = Robolectric.buildActivity(SabtDestinies.class).setup().get();
        int[] fields = {R.id.edt_subject, R.id.edt_description, R.id.edt_name, R.id.edt_organ};
        // Each pass blanks exactly one field: the first pass leaves subject empty with the other
        // three set to x, and the last leaves organ empty.
        for (int empty : fields) {
            for (int field : fields) {
                ((EditText) form.findViewById(field)).setText(field == empty ? "" : "x");
            }
            // The toast is cleared on each pass, so the assertion sees this click's toast and not
            // one left by the previous pass.
            ShadowToast.reset();
            form.findViewById(R.id.linear_send).performClick();
            // The assertion runs right after the click with no idling, so the refusal must come
            // from the click handler itself, before any network call.
            assertEquals(form.getString(R.string.sub_error), ShadowToast.getTextOfLatestToast());
        }
    }

    /** My thanks list the saved one, which opens with its details. */
    @Test
    public void myThanksOpensDetails() throws Exception {
        String token = signIn("09123330022");
        // The thanks is saved through the API rather than the form, so the list starts with
        // exactly this one entry and the wait below for a single row can hold.
        api.destiny_save(App.TOKEN, token, "AccountTest clean park", "Spotless", "Parks office", "Reza").execute();
        RequestsDestinies list = Robolectric.buildActivity(RequestsDestinies.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.card_item).performClick();
        // The intent that the row click started is replayed to build the details screen, so it
        // carries whatever extras the list put in it.
        DestiniesMe details = Robolectric.buildActivity(DestiniesMe.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("AccountTest clean park", ((TextView) details.findViewById(R.id.txt_subject)).getText().toString());
        assertEquals("Spotless", ((TextView) details.findViewById(R.id.txt_description)).getText().toString());
        assertEquals("Parks office", ((TextView) details.findViewById(R.id.txt_organ)).getText().toString());
        assertEquals("Reza", ((TextView) details.findViewById(R.id.txt_name)).getText().toString());
    }

    /** HTTP errors on My thanks and the news: the internet toast, and the screens stay up. */
    @Test
    public void listsShowServerErrors() throws Exception {
        signIn("09123330023");
        // Every path fails, so whichever call each list makes on start gets an HTTP error.
        server.fail(".*");
        for (Class<? extends Activity> screen : List.of(RequestsDestinies.class, NewsActivity.class)) {
            // The toast is reset for each screen, so the second screen cannot pass on the first
            // screen's toast.
            ShadowToast.reset();
            Activity list = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> list.getString(R.string.internet).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(list.isFinishing());
        }
    }

    /** The news list opens an article, whose button opens its link outside. */
    @Test
    public void newsOpensArticleAndLink() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView rows = news.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        // The three rows are the server's fixed news set; the first row's article supplies the
        // title and text checked below.
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.getChildAt(0).findViewById(R.id.card_news).performClick();
        PageNewsActivity page = Robolectric.buildActivity(PageNewsActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals("آغاز طرح پاکسازی محله ها", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.txt_news)).getText().toString().contains("شهروندان می توانند"));
        page.findViewById(R.id.btn_news).performClick();
        assertEquals(server.baseUrl().replace("/api/", "/news/1"), shadowOf(page).getNextStartedActivity().getDataString());
    }

    /** The profile form saves what is typed, and the next open fills the form with it. */
    @Test
    public void profileIsSavedAndRefilled() throws Exception {
        signIn("09123330030");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText phone = profile.findViewById(R.id.edt_phone);
        // The phone appearing shows that the user's data has loaded, so the values typed next
        // cannot be overwritten by a late load.
        waitFor(() -> phone.getText().toString().equals("09123330030"));
        ((EditText) profile.findViewById(R.id.edt_name)).setText("Sara");
        ((EditText) profile.findViewById(R.id.edt_age)).setText("34");
        // performClick toggles the switch; the reload asserts it is checked, so it starts
        // unchecked for this new user.
        profile.findViewById(R.id.switch_men).performClick();
        View save = profile.findViewById(R.id.txt_update);
        save.performClick();
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        assertEquals("پروفایل ذخیره شد", ShadowToast.getTextOfLatestToast());

        // This is a second, separate activity instance, so the filled values can only come from
        // the saved profile on the server, not from the first screen's views.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = again.findViewById(R.id.edt_name);
        waitFor(() -> name.getText().toString().equals("Sara"));
        assertEquals("34", ((EditText) again.findViewById(R.id.edt_age)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.switch_men)).isChecked());
    }

    /** Under maintenance (HTTP 503) the profile shows the internet error on load, and on save gives the button back. */
    @Test
    public void profileUnderMaintenance() throws Exception {
        signIn("09123330031");
        // Both the load path and the save path fail, so the load and the save each get an HTTP
        // error.
        server.fail("user_data|profile");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> profile.getString(R.string.internet).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the load's toast here lets the later assertion prove that the save produced its
        // own internet toast.
        ShadowToast.reset();
        View save = profile.findViewById(R.id.txt_update);
        save.performClick();
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(profile.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
    }

    /** A report's attachments open an image dialog, play audio, open a video dialog or an outside viewer. */
    @Test
    public void attachmentsOpenByKind() throws Exception {
        String token = signIn("09123330040");
        // nanoTime makes the code unique, so the four files sent with it belong to this report
        // alone.
        String code = "AccountTest" + System.nanoTime();
        api.report_add(App.TOKEN, token, "AccountTest files", "d", "a", 35.7, 51.4, code, 11).execute();
        // The extensions decide each tile's kind, and the send order gives the child order: 0
        // image, 1 audio, 2 video, 3 other; each upload is one byte.
        for (String name : new String[]{"a.png", "b.mp3", "c.mp4", "d.pdf"}) {
            api.report_file_send(App.TOKEN, MultipartBody.Part.createFormData("file", name,
                    RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1})), code).execute();
        }
        Trackrequests report = Robolectric.buildActivity(Trackrequests.class, new Intent(RuntimeEnvironment.getApplication(),
                Trackrequests.class).putExtra("code", code).putExtra("id", 1)).setup().get();
        LinearLayout files = report.findViewById(R.id.linear_files);
        waitFor(() -> files.getChildCount() == 4);

        ((CustoomFile) files.getChildAt(0)).card_attach.performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.img_pic).getVisibility());

        CustoomFile audio = (CustoomFile) files.getChildAt(1);
        // ShadowMediaPlayer needs info registered for a source before it can be set;
        // MediaInfo(60000, 1500) gives a 60 s clip that takes 1500 ms to prepare, so idling for 2
        // s below passes the preparation and playback starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.link), new ShadowMediaPlayer.MediaInfo(60000, 1500));
        audio.card_attach.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While playing, the tile shows the pause icon; the second click pauses and the icon turns
        // back to play.
        assertEquals(R.drawable.ic_baseline_pause_24, shadowOf(audio.img_attach.getDrawable()).getCreatedFromResId());
        audio.card_attach.performClick();
        assertEquals(R.drawable.ic_baseline_play_arrow_24, shadowOf(audio.img_attach.getDrawable()).getCreatedFromResId());
        waitForPlaybackTimerToStop();

        ((CustoomFile) files.getChildAt(2)).card_attach.performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.video_view).getVisibility());

        CustoomFile other = (CustoomFile) files.getChildAt(3);
        other.card_attach.performClick();
        // The pdf tile starts an activity whose data is exactly the tile's link.
        assertEquals(other.link, shadowOf(report).getNextStartedActivity().getDataString());
    }

    /** Files picked for a proposal play audio or open a video dialog; one that can't be read is not played. */
    @Test
    public void pickedFilesOpenByKind() throws Exception {
        // startApp is used rather than signIn because only the splash settings are needed and
        // nothing is read back from the server.
        startApp();
        File root = Environment.getExternalStorageDirectory();
        Uri song = Uri.fromFile(new File(root, "song.mp3"));
        Uri broken = Uri.fromFile(new File(root, "broken.mp3"));
        Uri clip = Uri.fromFile(new File(root, "clip.mp4"));
        SubmitProposal form = Robolectric.buildActivity(SubmitProposal.class).setup().get();
        form.findViewById(R.id.flo_file).performClick();
        // The picker's result is faked with SELECTED_ITEMS holding three file Uris; nothing is
        // written to disk, because the media player shadow answers from the info and the exception
        // registered below.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("SELECTED_ITEMS", new ArrayList<>(List.of(song, broken, clip))));
        LinearLayout files = form.findViewById(R.id.linear_files);

        CustoomFile audio = (CustoomFile) files.getChildAt(0);
        // The preparation delay is 0, so a plain idle is enough to reach playback and the pause
        // icon.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(form, song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        audio.card_attach.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_baseline_pause_24, shadowOf(audio.img_attach.getDrawable()).getCreatedFromResId());
        audio.card_attach.performClick();
        waitForPlaybackTimerToStop();

        CustoomFile unreadable = (CustoomFile) files.getChildAt(1);
        // Registering an IOException makes setting this source throw; the tile must stay on the
        // play icon rather than start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(form, broken), new IOException("unreadable"));
        unreadable.card_attach.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_baseline_play_arrow_24, shadowOf(unreadable.img_attach.getDrawable()).getCreatedFromResId());

        ((CustoomFile) files.getChildAt(2)).card_attach.performClick();
        // The mp4 tile opens a dialog with a visible video view, as a report's video tile does.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.video_view).getVisibility());
    }

    /** Lets the playback timer see the pause and stop itself, so that it posts nothing into a later test. */
    private static void waitForPlaybackTimerToStop() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so this waits until no
        // such thread is alive anywhere in the JVM, then idles once more to run anything the timer
        // posted last.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
