/*
 * Sets up the Robolectric tests: a server is shared per class loader, and a system property points
 * the app's Retrofit client at it before any client is built. Helpers sign a phone in through the
 * real API, run the splash setup and wait on the main looper. Subclasses call signIn or startApp
 * first, then drive screens and use waitFor for results that arrive from the server thread.
 */
package com.report.submission;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.report.submission.activity.SplashActivity;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.server.StubServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in web API of stubs/server, started once for
 * each Robolectric sandbox before the app's RetrofitClient reads api.base.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Port 0 lets the system pick a free port.
     */
    protected static final StubServer server = StubServer.start(0);

    static {
        System.setProperty("api.base.url", server.baseUrl());
    }

    @After
    public void serverUp() {
        // Clears any failure a test set, so the next test starts with a working server.
        server.fail(null);
    }

    /** Lets the main looper run, and the stand-in answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of idle plus a 20 ms sleep, about 5 seconds, run before the test
        // fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0);
    }

    /** Signs the phone in through the app's own API calls, with the code the stand-in printed. */
    protected static String signIn(String phone) throws IOException {
        ApiInterface api = RetrofitClient.getRetrofitInstance().create(ApiInterface.class);
        // The login's secure value is paired with the code in the second call, and together they
        // yield the token.
        int secure = api.login(App.TOKEN, phone).execute().body().getSecure();
        String token = api.code(App.TOKEN, Integer.parseInt(server.lastCode(phone)), secure)
                .execute().body().getUser_token();
        // commit, unlike apply, writes synchronously, so an activity built right after sees the
        // token.
        prefs().edit().putString("user_token", token).commit();
        return token;
    }

    /** Runs the splash screen until it has stored the settings of `start` for the current user. */
    protected static void startApp() {
        // is_staff is removed first so the wait cannot pass on a value left by an earlier test.
        prefs().edit().remove("is_staff").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> prefs().contains("is_staff"));
    }
}
