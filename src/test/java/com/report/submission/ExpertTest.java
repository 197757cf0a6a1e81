/*
 * Drives the expert's side: a citizen files a report in the expert's category, the expert signs
 * in, opens it from the referred list and changes its status, and the result is read back from the
 * server. The helpers split these steps: report files the report and switches the signed-in user
 * to the expert, open taps the matching row and builds ReportStatus from the started intent,
 * select fires the spinner listener, and send submits and fetches the stored status. The tests
 * cover attachments, history, HTTP errors, the spinner's status mapping, list reloads on resume
 * and the microphone permission paths.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.report.submission.activity.HistoryActivity;
import com.report.submission.activity.ReportStatus;
import com.report.submission.activity.RequestsReferredMe;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustomHistory;
import com.report.submission.model.CustomReport;
import com.report.submission.model.ServerData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ExpertTest extends AppTest {

    /**
     * This is the same kind of direct proxy as in AccountTest, used to file reports and to read
     * back what the screens saved.
     */
    private static final ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);

    /** A citizen files a report in category 11 (the expert's); the expert is then signed in. Returns its id. */
    private static int report(String subject) throws IOException {
        String citizen = signIn("09123330001");
        api.report_add(App.TOKEN, citizen, subject, "desc", "addr", 35.7, 51.4, null, 11).execute();
        // Signing the expert in last leaves the expert's token in the preferences, so the screens
        // opened afterwards act as the expert.
        String expert = signIn("09120000003");
        // The report is found by subject because the expert's list may hold other reports; only
        // page 1 is searched, and findFirst().get() throws if the report is not there.
        return api.report_referred(App.TOKEN, expert, 1).execute().body().getReports().stream()
                .filter(r -> r.getSubject().equals(subject)).findFirst().get().getId();
    }

    /** The expert taps the report in the referred list. */
    private static ReportStatus open(String subject) {
        RequestsReferredMe list = Robolectric.buildActivity(RequestsReferredMe.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        // Only rows laid out as children are searched; the row whose subject matches is clicked,
        // and its started intent is replayed below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_subject)).getText().toString().equals(subject)) {
                row.findViewById(R.id.card_item).performClick();
            }
        }
        return Robolectric.buildActivity(ReportStatus.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Picks a spinner entry as a user does (the listener runs on layout). */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling runs the queued selection callback, so the panel and the chosen status are
        // updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the description, sends, and returns the report's status as the stand-in then holds it. */
    private static ServerData.Date send(ReportStatus screen, String desc) throws IOException {
        ((EditText) screen.findViewById(R.id.edt_description)).setText(desc);
        View send = screen.findViewById(R.id.linear_send);
        send.performClick();
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        // The report is read back by the code extra that the list put in the screen's intent.
        return api.report_study(App.TOKEN, screen.getIntent().getStringExtra("code"), "null").execute().body();
    }

    /** The referred report opens with its details; an attached file and the last status go up. */
    @Test
    public void expertSetsStatusOfReferredReport() throws Exception {
        report("ExpertTest broken lamp");
        ReportStatus screen = open("ExpertTest broken lamp");
        assertEquals("ExpertTest broken lamp", ((TextView) screen.findViewById(R.id.txt_subject)).getText().toString());

        // The picker result below returns this three-byte file from the app's own files dir.
        File note = new File(screen.getFilesDir(), "note.txt");
        Files.write(note.toPath(), new byte[]{1, 2, 3});
        screen.findViewById(R.id.flo_file).performClick();
        // ForResult is used because the chooser was started for a result, and receiveResult needs
        // that exact intent.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("SELECTED_ITEMS", new ArrayList<>(List.of(Uri.fromFile(note)))));

        Spinner spinner = screen.findViewById(R.id.spinner_status);
        assertEquals("انجام شده", spinner.getItemAtPosition(spinner.getCount() - 1));
        // The last entry is the done status, which the server stores as status code 10.
        select(spinner, spinner.getCount() - 1);
        ServerData.Date saved = send(screen, "lamp replaced");
        assertEquals(10, (int) saved.getStatus_code());
        assertEquals("lamp replaced", saved.getDesc_admin());
        // The upload keeps the file name, so the stored path ends with /note.txt.
        assertTrue(saved.getFiles().get(0).endsWith("/note.txt"));
    }

    /** The history opened from the report lists its filing and the expert's change. */
    @Test
    public void historyListsStatusChanges() throws Exception {
        int id = report("ExpertTest history");
        // The token in the preferences is the expert's, since report() signed the expert in last;
        // this call moves the report to status 2 with a note.
        api.report_change(App.TOKEN, prefs().getString("user_token", null), id, 2, 0, "checking it").execute();
        ReportStatus screen = open("ExpertTest history");
        screen.findViewById(R.id.linear_tarikh).performClick();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        LinearLayout rows = history.findViewById(R.id.linear_history);
        // There are two rows, the filing and this change, so row 1 shows the new status text and
        // the expert's note.
        waitFor(() -> rows.getChildCount() == 2);
        CustomHistory change = (CustomHistory) rows.getChildAt(1);
        assertEquals("وضعیت: در حال بررسی", change.txt_desc.getText().toString());
        assertEquals("checking it", change.txt_admin_desc.getText().toString());
    }

    /** HTTP errors of the history and of the status change: the internet toast, the spinner hidden, the form back. */
    @Test
    public void serverErrorsShowInternetToast() throws Exception {
        report("ExpertTest errors");
        ReportStatus screen = open("ExpertTest errors");
        // Failures start only after the report has opened, so only the history load and the send
        // fail.
        server.fail("report/get_history|report/change");
        screen.findViewById(R.id.linear_tarikh).performClick();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        View spinner = history.findViewById(R.id.progressbar);
        // The progress view going away marks the end of the failed load.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(history.getString(R.string.internet), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Status code 1 is the freshly filed state, so reading 1 back proves the failed change
        // stored nothing.
        assertEquals(1, (int) send(screen, "no answer").getStatus_code());
        assertEquals(screen.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The spinner lists the current status onward, so a position's status shifts with it; status 3
     * shows the category panel and sends the chosen category; the description is required.
     */
    @Test
    public void spinnerPositionsSendShiftedStatuses() throws Exception {
        int id = report("ExpertTest refer");
        ReportStatus fresh = open("ExpertTest refer");
        Spinner spinner = fresh.findViewById(R.id.spinner_status);
        View panel = fresh.findViewById(R.id.linear_show_cat);
        // A fresh report has seven entries; position 3 sends status 3 and opens the category
        // panel.
        assertEquals(7, spinner.getCount());
        select(spinner, 3);
        assertEquals(View.VISIBLE, panel.getVisibility());
        LinearLayout categories = fresh.findViewById(R.id.linear_report);
        waitFor(() -> categories.getChildCount() > 0);
        // Only the row for category 12 is clicked, and its name then shows in txt_item as the
        // chosen target.
        for (int i = 0; i < categories.getChildCount(); i++) {
            CustomReport row = (CustomReport) categories.getChildAt(i);
            if (row.category == 12) {
                row.txt_2.performClick();
            }
        }
        assertEquals("نظافت معابر", ((TextView) fresh.findViewById(R.id.txt_item)).getText().toString());
        // Clicking with an empty description gives the required-field toast at once and sends
        // nothing.
        fresh.findViewById(R.id.linear_send).performClick();
        assertEquals("توضیحات الزامی می اشد", ShadowToast.getTextOfLatestToast());
        assertEquals(3, (int) send(fresh, "street cleaning").getStatus_code());
        List<ServerData.DateHistory> steps = api.get_history(App.TOKEN,
                prefs().getString("user_token", null), id).execute().body().getHistories();
        // The last history step's text names the chosen category, showing that the referral went
        // through.
        assertEquals("ارجاع به نظافت معابر", steps.get(steps.size() - 1).getOther_desc());

        // The same report is opened again, now at status 3, so its spinner starts further on.
        ReportStatus referred = open("ExpertTest refer");
        spinner = referred.findViewById(R.id.spinner_status);
        panel = referred.findViewById(R.id.linear_show_cat);
        // There are five entries now: position 1 shows the panel again and position 2 sends status
        // 4, so each position's status has moved up by two.
        assertEquals(5, spinner.getCount());
        select(spinner, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        select(spinner, 2);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(4, (int) send(referred, "work started").getStatus_code());
    }

    /**
     * Each return to the referred list loads it again: rows hide the empty text, a list emptied
     * meanwhile shows no old rows, and an HTTP error shows the internet toast.
     */
    @Test
    public void referredListFollowsReturns() throws Exception {
        String citizen = signIn("09123330002");
        String expert = signIn("09120000004");
        // The controller is kept so that pause and resume can be replayed on the same screen.
        ActivityController<RequestsReferredMe> controller = Robolectric.buildActivity(RequestsReferredMe.class).setup();
        TextView empty = controller.get().findViewById(R.id.card_no_item);
        RecyclerView rows = controller.get().findViewById(R.id.recycler_view);
        // This expert starts with no referred reports, so the empty text shows.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // Category 31 puts the report on this expert's list, as the single row after the resume
        // shows.
        api.report_add(App.TOKEN, citizen, "ExpertTest pruning", "desc", "addr", 35.7, 51.4, null, 31).execute();
        // pause().resume() runs onResume again, which must reload the list from the server.
        controller.pause().resume();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());

        int id = api.report_referred(App.TOKEN, expert, 1).execute().body().getReports().get(0).getId();
        // Status 3 with category 11 refers the report elsewhere, so after the next resume this
        // expert's list is empty and no old row may remain.
        api.report_change(App.TOKEN, expert, id, 3, 11, "not ours").execute();
        controller.pause().resume();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getChildCount());

        // With every path failing, the next reload must show the internet toast.
        server.fail(".*");
        controller.pause().resume();
        waitFor(() -> controller.get().getString(R.string.internet).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The recorder dialogs showing. */
    private static List<Dialog> recorders() {
        // getShownDialogs also keeps dialogs that were already dismissed, so only those still
        // showing with the recorder title count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && "ضبط صدا".equals(((TextView) d.findViewById(R.id.txt_title)).getText().toString()))
                .collect(Collectors.toList());
    }

    /** Granting the microphone opens one recorder; start and stop add one tile, which goes up with the status. */
    @Test
    public void grantedMicrophoneRecordsOnce() throws Exception {
        // External storage and all-files access are in place before the tap, so the only
        // permission the voice button asks for is the microphone.
        ShadowEnvironment.addExternalDir("external");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        report("ExpertTest voice");
        ReportStatus screen = open("ExpertTest voice");
        screen.findViewById(R.id.flo_voice).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not deliver the permission result by itself, so the grant is delivered
        // by calling the handler directly with request code 20.
        screen.onRequestPermissionsResult(20, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, recorders().size());

        TextView startStop = recorders().get(0).findViewById(R.id.txt_true);
        // The first click starts recording and the second stops it; the dialog then closes and one
        // tile is added.
        startStop.performClick();
        startStop.performClick();
        assertEquals(0, recorders().size());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.linear_files)).getChildCount());
        // Two bytes are written at the recorder's path so that the upload in send has a file to
        // read.
        Files.write(new File(Environment.getExternalStorageDirectory(), "recorder.3GPP").toPath(), new byte[]{1, 2});
        assertTrue(send(screen, "voice note").getFiles().get(0).endsWith("/recorder.3GPP"));
    }

    /** Before Android 11 a denied microphone shows the denial: there is no all-files access screen to open. */
    @Test
    public void deniedMicrophoneBeforeAndroid11ShowsDenial() throws Exception {
        report("ExpertTest no microphone");
        ReportStatus screen = open("ExpertTest no microphone");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The real SDK level is kept so the finally block can restore it; Q is Android 10, which
        // has no all-files access screen.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            screen.findViewById(R.id.flo_voice).performClick();
            assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as on a device, a screen none handles throws
            screen.onRequestPermissionsResult(20, new String[]{Manifest.permission.RECORD_AUDIO},
                    new int[]{PackageManager.PERMISSION_DENIED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("دسترسی داده نشد", ShadowToast.getTextOfLatestToast());
    }
}
