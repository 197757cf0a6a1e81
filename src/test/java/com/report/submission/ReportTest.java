/*
 * Tests for reporting a problem: choosing a sub-category, placing the report on the map, attaching
 * a file through FileChooser, sending as a signed-in user or as a guest, tracking by code,
 * filtering categories by search, and the checks on empty fields and server errors. row, fill and
 * send carry out the shared steps from the category list to the success dialog. The tests then
 * read the stored report back through ApiInterface and compare it with what was typed. Each intent
 * one screen starts is built into the next screen, and an activity's result is handed back by
 * hand.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aditya.filebrowser.FileChooser;
import com.google.android.material.navigation.NavigationView;
import com.report.submission.activity.MainActivity;
import com.report.submission.activity.MapsActivity;
import com.report.submission.activity.RegisterActivity;
import com.report.submission.activity.ReportCategories;
import com.report.submission.activity.Trackrequests;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.ServerData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ReportTest extends AppTest {

    /** The sub-category row of that name. */
    private static TextView row(Activity screen, String name) {
        LinearLayout rows = screen.findViewById(R.id.linear_report);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView txt = rows.getChildAt(i).findViewById(R.id.txt_2);
            if (txt.getText().toString().equals(name)) {
                return txt;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Chooses the category row, places the report on the map and types subject and description. */
    private static MapsActivity fill(ReportCategories screen, String subject) {
        // The rows come from the server, so the wait must come before the search.
        waitFor(() -> ((LinearLayout) screen.findViewById(R.id.linear_report)).getChildCount() > 0);
        row(screen, "جمع آوری زباله").performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("جمع آوری زباله", ((TextView) maps.findViewById(R.id.txt_title)).getText().toString());
        waitFor(() -> true); // the map's onMapReady
        // Clicking the map fragment's view chooses the place. The address field filling in shows
        // that the place was taken.
        maps.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        EditText address = maps.findViewById(R.id.edt_address);
        waitFor(() -> address.length() > 0);
        ((EditText) maps.findViewById(R.id.edt_subject)).setText(subject);
        ((EditText) maps.findViewById(R.id.edt_description)).setText("چند روز است خالی نشده");
        // The returned screen has a place, subject and description but has not sent anything yet,
        // so callers can attach files before calling send.
        return maps;
    }

    /** Sends the report and returns the tracking code its success dialog shows. */
    private static String send(MapsActivity maps) {
        maps.findViewById(R.id.linear_send).performClick();
        // A one-element array lets the lambda store the code, because a captured local variable
        // must stay effectively final.
        String[] code = new String[1];
        waitFor(() -> {
            // Checks the newest dialog until its description carries the tracking-code label.
            // Before any dialog shows, d is null and the check just returns false.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView desc = d == null ? null : d.findViewById(R.id.txt_description);
            if (desc != null && desc.getText().toString().contains("کد پیگیری: ")) {
                // Splitting on the label and taking part 1 keeps the text after it. A description
                // ending in the label followed by " 12345" gives "12345" after trim.
                code[0] = desc.getText().toString().split("کد پیگیری: ")[1].trim();
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** A category row, a place on the map, subject, description and a file from the chooser. */
    @Test
    public void sendReportWithAttachment() throws Exception {
        String token = signIn("09122220001");
        // A four-byte file in external storage gives the chooser an entry to pick; the checks only
        // look at its name.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo_0001.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});

        MapsActivity maps = fill(Robolectric.buildActivity(ReportCategories.class).setup().get(), "سطل زباله پر است 0001");

        maps.findViewById(R.id.flo_file).performClick();
        // The attach button starts the chooser, and that intent is built into a FileChooser so its
        // list can be ticked.
        Intent pick = shadowOf(maps).getNextStartedActivity();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
        // The chooser's layout is walked by position. The page is the content's first child, the
        // list is the first child of the page's first child, and the page's second child is the
        // confirm button.
        ViewGroup page = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup list = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            // Every box is set, and only the one whose label ends with the photo's name is ticked,
            // so exactly one file is chosen whatever else the directory holds.
            box.setChecked(box.getText().toString().endsWith(photo.getName()));
        }
        page.getChildAt(1).performClick();
        // Robolectric does not deliver a finished activity's result on its own. The chooser's
        // result code and intent are handed to the map screen here, after which one file row
        // appears.
        shadowOf(maps).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(1, ((LinearLayout) maps.findViewById(R.id.linear_files)).getChildCount());

        String code = send(maps);

        ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);
        // The report is read back with its tracking code and the signed-in token. Its address must
        // match what the map filled in, and its single stored file path must end in the photo's
        // name.
        ServerData.Date stored = api.report_study(App.TOKEN, code, token).execute().body();
        assertEquals(10, stored.getStatus());
        assertEquals("سطل زباله پر است 0001", stored.getSubject());
        assertEquals("جمع آوری زباله", stored.getCat_name());
        assertEquals(((EditText) maps.findViewById(R.id.edt_address)).getText().toString(), stored.getAddress());
        assertEquals(1, stored.getFiles().size());
        assertTrue(stored.getFiles().get(0).endsWith("/photo_0001.jpg"));
    }

    /** A guest: the skip card from the "send a report" tile, the report sent, then followed by its code. */
    @Test
    public void guestSendsReportAndTracksIt() throws Exception {
        // A token stored as the string "null" is the signed-out state, the same value sign-out
        // writes.
        prefs().edit().putString("user_token", "null").commit();
        startApp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.card_sabt).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The skip card leads straight to the category list without signing in.
        register.findViewById(R.id.card_unknown).performClick();
        String code = send(fill(Robolectric.buildActivity(ReportCategories.class,
                shadowOf(register).getNextStartedActivity()).setup().get(), "مهمان 0003"));

        // The guest's code is typed into the tracking dialog from the drawer's item_2, which then
        // starts Trackrequests.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.item_2));
        Dialog track = ShadowDialog.getLatestDialog();
        ((EditText) track.findViewById(R.id.edt_code)).setText(code);
        track.findViewById(R.id.txt_send_code).performClick();
        Trackrequests details = Robolectric.buildActivity(Trackrequests.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView subject = details.findViewById(R.id.txt_subject);
        // The subject is filled once the tracked report has loaded.
        waitFor(() -> subject.length() > 0);
        assertEquals("مهمان 0003", subject.getText().toString());
        ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);
        // After signing in as another account, that account's referred reports include the guest's
        // code.
        assertTrue(api.report_referred(App.TOKEN, signIn("09120000003"), 1).execute().body().getReports()
                .stream().anyMatch(r -> r.getCode().equals(code)));
    }

    /** The search box keeps only the matching sub-categories; the row chosen then goes to MapsActivity. */
    @Test
    public void searchFilterChoosesCategory() {
        ReportCategories screen = Robolectric.buildActivity(ReportCategories.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.linear_report);
        waitFor(() -> rows.getChildCount() > 0);
        EditText search = screen.findViewById(R.id.edt_search);
        // With a search term, every header (txt_1) is hidden and only matching sub-category rows
        // stay visible; here there is exactly one.
        search.setText("آسفالت");
        int shown = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.txt_1).getVisibility());
            shown += rows.getChildAt(i).findViewById(R.id.txt_2).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals(View.VISIBLE, row(screen, "خرابی آسفالت").getVisibility());

        // Clearing the search shows the headers and all the rows again.
        search.setText("");
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.txt_1).getVisibility());
        assertEquals(View.VISIBLE, row(screen, "جمع آوری زباله").getVisibility());

        search.setText("آسفالت");
        // Choosing a filtered row writes its name into txt_item and starts MapsActivity with that
        // sub-category's id, 22, and its name as the title.
        row(screen, "خرابی آسفالت").performClick();
        assertEquals("خرابی آسفالت", ((TextView) screen.findViewById(R.id.txt_item)).getText().toString());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(22, next.getIntExtra("category", 0));
        assertEquals("خرابی آسفالت", next.getStringExtra("title"));
    }

    /** HTTP errors of the categories and of tracking by code: the internet toast, the spinner hidden, the tracking screen closed. */
    @Test
    public void serverErrorsShowInternetToast() {
        // Both the categories call and tracking by code fail in this test.
        server.fail("get_categories|report/study");
        ReportCategories categories = Robolectric.buildActivity(ReportCategories.class).setup().get();
        View spinner = categories.findViewById(R.id.progressbar);
        // The hidden spinner shows the failed load has been handled.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(categories.getString(R.string.internet), ShadowToast.getTextOfLatestToast());

        // Both failures show the same toast text, so without the reset the second check could pass
        // on the first toast.
        ShadowToast.reset();
        Trackrequests details = Robolectric.buildActivity(Trackrequests.class,
                new Intent().putExtra("code", "0").putExtra("id", 1)).setup().get();
        waitFor(details::isFinishing);
        assertEquals(details.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
    }

    /** Without subject and description, then without a place, MapsActivity sends nothing. */
    @Test
    public void emptyFieldsStoreNoReport() throws Exception {
        String token = signIn("09122220002");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra("category", 11).putExtra("title", "جمع آوری زباله")).setup().get();
        waitFor(() -> true); // the map's onMapReady
        View send = maps.findViewById(R.id.linear_send);
        send.performClick();
        // A missing subject or description gives sub_error. Only when both are filled is the
        // missing place reported.
        assertEquals(maps.getString(R.string.sub_error), ShadowToast.getTextOfLatestToast());
        ((EditText) maps.findViewById(R.id.edt_subject)).setText("بدون توضیح");
        send.performClick();
        assertEquals(maps.getString(R.string.sub_error), ShadowToast.getTextOfLatestToast());
        ((EditText) maps.findViewById(R.id.edt_description)).setText("بدون محل");
        send.performClick();
        assertEquals("محل گزارش را روی نقشه انتخاب کنید", ShadowToast.getTextOfLatestToast());
        // No success dialog and a still visible send view together mean nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, send.getVisibility());

        ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);
        // The user's report list on the server stays empty.
        assertTrue(api.report_me(App.TOKEN, token, 1).execute().body().getReports().isEmpty());
    }
}
