/*
 * Tests for phone sign-in. The flow starts from a signed-out home tile or card, goes through
 * RegisterActivity and the four-digit code screen, then back through the splash to the screen
 * first asked for. The activity extra chooses that target: 2 ends on RequestsActivity, 9 on the
 * fire map, and 5 is passed back on "wrong number". Codes come from the test server's lastCode.
 * login and typeCode drive the two screens. Failures are checked by toasts, by the send button
 * coming back and by no token being stored.
 */
package com.report.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.report.submission.activity.ActiveCodeActivity;
import com.report.submission.activity.MainActivity;
import com.report.submission.activity.MapsActivity;
import com.report.submission.activity.RegisterActivity;
import com.report.submission.activity.RequestsActivity;
import com.report.submission.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignInTest extends AppTest {

    /** Sign-in from a signed-out tap on "my reports" (2): phone, code, token stored, then that screen opens. */
    @Test
    public void signedOutTileSignsInThenOpensThatScreen() {
        String phone = "09121110020";
        SplashActivity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> prefs().contains("is_staff"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // When signed out, the my-reports tile sends the user to sign in with 2 as the activity
        // extra, the value that later leads to RequestsActivity.
        home.findViewById(R.id.card_my_darkhast).performClick();
        Intent toRegister = shadowOf(home).getNextStartedActivity();
        assertEquals(2, toRegister.getIntExtra("activity", 0));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // For extra 2 the guest skip card is hidden; for extra 5 below it is shown.
        assertEquals(View.GONE, register.findViewById(R.id.card_unknown).getVisibility());
        register.findViewById(R.id.rule_title).performClick();
        // The rules dialog's title is the rule_title setting the splash stored.
        assertEquals(prefs().getString("rule_title", null),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());

        ActiveCodeActivity code = login(register, phone);
        assertEquals(phone, ((TextView) code.findViewById(R.id.mobile_number)).getText().toString());
        TextView time = code.findViewById(R.id.time_active);
        // The countdown text starts with the dec string once it is running.
        waitFor(() -> time.getText().toString().startsWith(code.getString(R.string.dec)));
        // lastCode returns the code the server sent to this phone, so this sign-in succeeds.
        typeCode(code, server.lastCode(phone));
        // The code screen starts the splash once the server accepts the code.
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        Intent toSplash = shadowOf(code).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // The splash has loaded the signed-in profile when name_for_menu equals the phone number.
        waitFor(() -> phone.equals(prefs().getString("name_for_menu", "")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the delayed start, the splash goes to the screen extra 2 asked for instead of
        // home.
        assertEquals(RequestsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** A 10-digit phone refused, an empty digit and a wrong code keep the user there, "wrong number" goes back with 5. */
    @Test
    public void phoneRuleCodeErrorsAndWrongNumber() {
        String phone = "09121110021";
        startApp();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("activity", 5)).setup().get();
        assertEquals(View.VISIBLE, register.findViewById(R.id.card_unknown).getVisibility());
        ((EditText) register.findViewById(R.id.edt_phone)).setText("0912111002");
        register.findViewById(R.id.txt_login).performClick();
        assertEquals(register.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());

        ActiveCodeActivity code = login(register, phone);
        // "123" leaves the fourth box empty. The screen refuses it with code_dec and keeps the
        // send button.
        typeCode(code, "123");
        assertEquals(code.getString(R.string.code_dec), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, code.findViewById(R.id.txt_send_code).getVisibility());

        // Picks a code certain to differ from the real one: "2222" if the server sent "1111",
        // otherwise "1111".
        typeCode(code, server.lastCode(phone).equals("1111") ? "2222" : "1111");
        // The server's refusal shows as its own toast. No screen starts and no token is stored.
        waitFor(() -> "کد تایید درست نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, code.findViewById(R.id.txt_send_code).getVisibility());
        assertNull(shadowOf(code).getNextStartedActivity());
        assertFalse(prefs().contains("user_token"));

        // "Wrong number" restarts RegisterActivity with the same extra, 5, and closes the code
        // screen.
        code.findViewById(R.id.txt_not_mobile).performClick();
        Intent back = shadowOf(code).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(5, back.getIntExtra("activity", 0));
        assertTrue(code.isFinishing());
    }

    /** Signing in from the fire card while an update is offered: the fire map opens once "later" is tapped, not under the dialog. */
    @Test
    public void fireCardSignInOpensFireMapAfterUpdateDialog() {
        String phone = "09121110023";
        // Setting the installed versionCode to 1 makes the splash show its update dialog, which
        // the test waits for.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.report.submission").versionCode = 1;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("activity", 9)).setup().get();
        ActiveCodeActivity code = login(register, phone);
        typeCode(code, server.lastCode(phone));
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(code).getNextStartedActivity()).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While the dialog is up, three seconds pass and nothing starts.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Tapping txt_false closes the offer. The delayed start then opens MapsActivity with
        // category 41 and the btn_fire title, as extra 9 asks.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_false).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent map = shadowOf(splash).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(41, map.getIntExtra("category", 0));
        assertEquals(prefs().getString("btn_fire", null), map.getStringExtra("title"));
    }

    /** Under maintenance (HTTP 503) login, then the code, show the internet error and give their button back. */
    @Test
    public void loginAndCodeUnderMaintenance() {
        String phone = "09121110022";
        startApp();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("activity", 3)).setup().get();
        // At first only the login call fails. The send view comes back with the internet toast,
        // and no code screen starts.
        server.fail("login");
        ((EditText) register.findViewById(R.id.edt_phone)).setText(phone);
        View send = register.findViewById(R.id.txt_login);
        send.performClick();
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        assertEquals(register.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        // Narrowing the failure to code verification lets the next login reach the code screen
        // while the code check itself fails.
        server.fail("login/code");
        ActiveCodeActivity code = login(register, phone);
        typeCode(code, server.lastCode(phone));
        waitFor(() -> code.findViewById(R.id.txt_send_code).getVisibility() == View.VISIBLE);
        assertEquals(code.getString(R.string.internet), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("user_token"));
    }

    /** Types the phone, taps login and opens the code screen it starts. */
    private static ActiveCodeActivity login(RegisterActivity register, String phone) {
        ((EditText) register.findViewById(R.id.edt_phone)).setText(phone);
        register.findViewById(R.id.txt_login).performClick();
        // peek waits without taking the intent, so getNextStartedActivity on the next line still
        // returns it.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ActiveCodeActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
    }

    /** Fills the four digit boxes (an empty box for each missing digit) and taps send. */
    private static void typeCode(ActiveCodeActivity code, String digits) {
        // The four boxes in order. "123" fills them with "1", "2", "3" and "", while "12345" uses
        // only its first four digits.
        int[] boxes = {R.id.num1, R.id.num2, R.id.num3, R.id.num4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) code.findViewById(boxes[i])).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
        // Send is tapped even when boxes are empty, so the screen's own checks are exercised as
        // well.
        code.findViewById(R.id.txt_send_code).performClick();
    }
}
