/*
 * Tests for citizen proposals: sending one from the home tile or from a form opened directly, the
 * one-category rule and the required fields, the list of a user's own proposals with its details
 * screen, and the error toast when that list fails. Results are checked on the server itself
 * through a Retrofit ApiInterface, using the token signIn returns, as well as on the screens.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.report.submission.activity.MainActivity;
import com.report.submission.activity.MySuggestions;
import com.report.submission.activity.OfferDetails;
import com.report.submission.activity.SubmitProposal;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustomCheck;
import com.report.submission.model.ServerData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProposalTest extends AppTest {

    /**
     * A single ApiInterface from RetrofitClient's instance, shared by every test, reads and writes
     * proposals without going through the screens.
     */
    private static final ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);

    /** A citizen opens the form from the home tile, fills it, ticks a category and sends it. */
    @Test
    public void citizenSendsProposal() throws Exception {
        String token = signIn("09123330010");
        startApp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tile starts SubmitProposal. Robolectric only records that start, so the recorded
        // intent is built into the form here.
        home.findViewById(R.id.card_proposal).performClick();
        SubmitProposal form = Robolectric.buildActivity(SubmitProposal.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edt_subject)).setText("ProposalTest bus shelters");
        ((EditText) form.findViewById(R.id.edt_description)).setText("Shelters at every stop");
        LinearLayout categories = form.findViewById(R.id.linear_ccheck);
        // The form holds one CustomCheck per category. In this data child index i stands for
        // category 101 + i, so ticking index 1 should store "102".
        assertEquals(4, categories.getChildCount());
        ((CustomCheck) categories.getChildAt(1)).checkbox.performClick();
        View send = form.findViewById(R.id.linear_send);
        send.performClick();
        // The send view appears again when the request ends, so waiting for it keeps the server
        // read below after the save.
        waitFor(() -> send.getVisibility() == View.VISIBLE);

        // No other test uses this phone number, so the first proposal listed for it is the one
        // just sent.
        ServerData.DateRequest saved = api.suggest_me(App.TOKEN, token, 1, "citizen").execute().body().getReports().get(0);
        assertEquals("ProposalTest bus shelters", saved.getSubject());
        assertEquals(List.of("102"), saved.getCategory());
    }

    /** One category at a time (a second tick unticks the first, unticking clears it); every field is required. */
    @Test
    public void proposalTakesOneCategoryAndAllFields() throws Exception {
        String token = signIn("09123330011");
        startApp();
        // The form is opened directly with a type and a title extra, not from the home screen.
        SubmitProposal form = Robolectric.buildActivity(SubmitProposal.class, new Intent(RuntimeEnvironment.getApplication(),
                SubmitProposal.class).putExtra("type", "citizen").putExtra("title", "t")).setup().get();
        View send = form.findViewById(R.id.linear_send);
        send.performClick();
        // A blank form only shows sub_error.
        assertEquals(form.getString(R.string.sub_error), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edt_subject)).setText("ProposalTest one category");
        ((EditText) form.findViewById(R.id.edt_description)).setText("desc");
        LinearLayout categories = form.findViewById(R.id.linear_ccheck);
        CheckBox first = ((CustomCheck) categories.getChildAt(0)).checkbox;
        CheckBox second = ((CustomCheck) categories.getChildAt(1)).checkbox;
        first.performClick();
        // Ticking a second box unticks the first, as the next two checks confirm.
        second.performClick();
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        // Unticking the only ticked box leaves no category, and the send below is refused.
        second.performClick();
        // Without this reset, the sub_error toast from the first click would already satisfy the
        // next check.
        ShadowToast.reset();
        send.performClick();
        assertEquals(form.getString(R.string.sub_error), ShadowToast.getTextOfLatestToast());

        second.performClick();
        // Ticking second and then first leaves only first (index 0) ticked, so the stored category
        // is "101".
        first.performClick();
        send.performClick();
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        List<ServerData.DateRequest> saved = api.suggest_me(App.TOKEN, token, 1, "citizen").execute().body().getReports();
        // Exactly one saved proposal shows that the refused sends stored nothing.
        assertEquals(1, saved.size());
        assertEquals(List.of("101"), saved.get(0).getCategory());
    }

    /** An HTTP error on my proposals: the internet toast, and the screen stays up. */
    @Test
    public void myProposalsShowServerError() throws Exception {
        signIn("09123330013");
        // Every call fails here. The list must still show the toast and stay open.
        server.fail(".*");
        MySuggestions list = Robolectric.buildActivity(MySuggestions.class, new Intent(RuntimeEnvironment.getApplication(),
                MySuggestions.class).putExtra("type", "citizen").putExtra("title", "t")).setup().get();
        waitFor(() -> list.getString(R.string.internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
    }

    /** My proposals list the saved one, which opens with its details and category ticked. */
    @Test
    public void myProposalOpensDetails() throws Exception {
        String token = signIn("09123330012");
        startApp();
        // The proposal is stored straight through the API with category 103. On the details
        // screen, index 2 (103 − 101) should be ticked and index 0 should not.
        api.save(App.TOKEN, token, "ProposalTest benches", "More benches", "citizen", null, 103).execute();
        MySuggestions list = Robolectric.buildActivity(MySuggestions.class, new Intent(RuntimeEnvironment.getApplication(),
                MySuggestions.class).putExtra("type", "citizen").putExtra("title", "t")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        // Tapping the only row's card starts OfferDetails, and that intent is built into the
        // details screen.
        rows.getChildAt(0).findViewById(R.id.card_item).performClick();
        OfferDetails details = Robolectric.buildActivity(OfferDetails.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("ProposalTest benches", ((TextView) details.findViewById(R.id.txt_subject)).getText().toString());
        assertEquals("More benches", ((TextView) details.findViewById(R.id.txt_description)).getText().toString());
        LinearLayout categories = details.findViewById(R.id.linear_ccheck);
        assertTrue(((CustomCheck) categories.getChildAt(2)).checkbox.isChecked());
        assertFalse(((CustomCheck) categories.getChildAt(0)).checkbox.isChecked());
    }
}
