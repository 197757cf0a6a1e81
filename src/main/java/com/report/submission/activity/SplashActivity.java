/*
 * Shows a splash screen with branding cached from earlier runs, then, if the device is online,
 * asks the server for start-up settings and after a fixed delay opens the next screen. onCreate
 * fills the views from the "Prefs" preferences and reads the app's version code. It then either
 * starts GetStart and Vorod together or shows a blocking no-internet dialog whose retry button
 * starts them later. GetStart's callback writes the server's texts, colors, icons, flags and
 * category lists back to the same preferences and may raise an update dialog, while Vorod's timer
 * picks the next screen from the static activity value. The two share the vorod flag: the update
 * dialog clears it so the timer opens nothing, and dismissing a non-forced update restarts the
 * timer.
 */
package com.report.submission.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.ToastMsg;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends AppCompatActivity {

    /**
     * Branding read from preferences in onCreate; the text "null" marks a value that was never
     * stored, and user_token falls back to an empty string.
     */
    String title, description, logo,
            user_token;
    /**
     * The editor is created once in onCreate and reused by the GetStart callback, so onCreate must
     * run before any response can be written.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    ImageView img_logo;
    TextView txt_title, txt_description;
    String LogName = "Log";

    /**
     * Version code sent with the start request; it stays 0 when the package lookup fails.
     */
    int version;
    /**
     * Holds whichever dialog was built last, the no-internet one or the update one, so its button
     * listeners dismiss that instance.
     */
    Dialog dialog;
    /**
     * Kept so Vorod can cancel a running countdown before starting a new one and onDestroy can
     * cancel it.
     */
    CountDownTimer downTimer;

    /**
     * Values 1 to 9 each map to one screen in Vorod(). Any other nonzero value opens nothing but
     * is still reset to 0, which leaves the splash open.
     */
    public static int activity = 0;//If zero do not activity and
    // if not zero activity page by value

    boolean vorod = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // GetStart writes to this same file, so what is shown here comes from the last successful
        // start response, not the current one.
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();

        // Using "null" as the default means a missing key and a value stored as the text null both
        // leave the layout's own logo and texts in place.
        logo = shared.getString("logo", "null");
        title = shared.getString("title", "null");
        description = shared.getString("description", "null");
        user_token = shared.getString("user_token", "");

        img_logo = findViewById(R.id.img_logo);

        txt_description = findViewById(R.id.txt_description);
        txt_title = findViewById(R.id.txt_title);

        if (!logo.equals("null")) {
            // With the disk cache off, the logo is downloaded again on each launch rather than
            // read from Glide's disk cache.
            Glide.with(App.context).load(logo).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_logo);
        }
        if (!title.equals("null")) {
            txt_title.setText(title);
        }
        if (!description.equals("null")) {
            txt_description.setText(description);
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The request and the 3 s timer run side by side; the timer does not wait for the reply,
        // so the next screen opens after 3 s even when the response is still pending.
        if (isConnected()) {
            GetStart();
            Vorod();
        } else {
            show_dialog_noInternet();
        }

    }

    /**
     * Builds a dialog the user cannot cancel, reusing the shared dialog layout with fixed texts:
     * one button opens messaging, the other retries the connection.
     */
    public void show_dialog_noInternet() {
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);

        txt_title.setText("اینترنت نداری!");
        txt_description.setText("کاربر گرامی برای استفاده از اپلیکیشن باید تلفن همراه شما به اینترنت متصل باشد. اگر به هر دلیلی نمی توانید به اینترنت دسترسی پیدا کنید و قصد ارسال گزارش رو دارید، می توانید گزارش خود را به شماره 500000 ارسال نمایید و از نتیجه اقدامات انجام شده در همین سامانه مطلع شوید.");

        TextView txt_true = dialog.findViewById(R.id.txt_true);
        txt_true.setText("ارسال گزارش از طریق پیامک");
        txt_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ACTION_VIEW intent on an sms URI opens the messaging app addressed to that
                // number with no message body, and the dialog stays open behind it.
                Intent cnt_msg = new Intent();
                cnt_msg.setAction(Intent.ACTION_VIEW);
                cnt_msg.setData(Uri.parse("sms:500000"));
                startActivity(cnt_msg);
            }
        });
        TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("بررسی اینترنت");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry starts the request and timer only when the check passes; otherwise a
                // toast is shown and the dialog stays, so the user can press again.
                if (isConnected()) {
                    GetStart();
                    Vorod();
                    dialog.dismiss();
                } else {
                    new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                }
            }
        });

        // Dialog width is 90% of the screen in pixels, with integer division; for example 1080 px
        // gives 1080 * 90 / 100 = 972 px.
        int width = (getResources().getDisplayMetrics().widthPixels * 90) / 100;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns true only when an active network exists and reports both available and connected; no
     * active network, or any exception from the system service, gives false.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    private void GetStart() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The call sends the app-wide token, this build's version code and the stored user token;
        // enqueue runs it off the main thread, and Retrofit on Android delivers the callback on
        // the main thread.
        Call<ServerData.Start> call = apiInterface.start(App.TOKEN, version, user_token);
        Callback<ServerData.Start> callback = new Callback<ServerData.Start>() {
            @Override
            public void onResponse(Call<ServerData.Start> call, Response<ServerData.Start> response) {
                // A missing body, as with a non-2xx reply, is passed to onFailure wrapped in an
                // HttpException, so it gets the same log and internet toast as a network error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only status 10 is treated as success; only then are preferences written and the
                // update check made.
                if (response.body().getStatus() == 10) {
                    new ToastMsg(App.context).toastIconSuccess(response.body().getMessage());

                    editor.putString("logo", response.body().getLogo());
                    editor.putString("title", response.body().getTitle());
                    editor.putString("description", response.body().getDescription());
                    editor.putString("report_add_title", response.body().getReport_add_title());
                    editor.putString("report_add_desc", response.body().getReport_add_desc());
                    editor.putString("report_add_icon", response.body().getReport_add_icon());
                    editor.putString("report_add_color", response.body().getReport_add_color());
                    editor.putString("report_me_title", response.body().getReport_me_title());
                    editor.putString("report_me_color", response.body().getReport_me_color());
                    editor.putString("report_me_icon", response.body().getReport_me_icon());
                    editor.putString("report_all_title", response.body().getReport_all_title());
                    editor.putString("report_all_color", response.body().getReport_all_color());
                    editor.putString("report_all_icon", response.body().getReport_all_icon());
                    editor.putString("report_study_title", response.body().getReport_study_title());
                    editor.putString("report_study_color", response.body().getReport_study_color());
                    editor.putString("report_study_icon", response.body().getReport_study_icon());
                    editor.putString("profile_title", response.body().getProfile_title());
                    editor.putString("profile_color", response.body().getProfile_color());
                    editor.putString("profile_icon", response.body().getProfile_icon());
                    editor.putString("login_desc", response.body().getLogin_desc());
                    editor.putString("login_btn_unknown", response.body().getLogin_btn_unknown());
                    editor.putString("bg_header", response.body().getBg_header());
                    editor.putString("bg_body", response.body().getBg_body());
                    editor.putString("rule_title", response.body().getRule_title());
                    editor.putString("rule_desc", response.body().getRule_desc());
                    editor.putString("law_title", response.body().getLaw_title());
                    editor.putString("law_desc", response.body().getLaw_desc());
                    editor.putString("home_head", response.body().getHome_head());
                    editor.putString("btn_help_title", response.body().getBtn_help_title());
                    editor.putString("btn_help_descriptions", response.body().getBtn_help_descriptions());
                    editor.putString("home_btn1_title", response.body().getHome_btn1_title());
                    editor.putString("home_btn1_descriptions", response.body().getHome_btn1_descriptions());
                    editor.putString("home_btn2_title", response.body().getHome_btn2_title());
                    editor.putString("home_btn2_descriptions", response.body().getHome_btn2_descriptions());
                    editor.putString("fire_report_name", response.body().getFire_report_name());
                    // fire_report_id and btn_fire are read back in Vorod for activity 9, so that
                    // screen gets 0 and an empty title until a response has been stored.
                    editor.putInt("fire_report_id", response.body().getFire_report_id());
                    editor.putBoolean("is_staff", response.body().getIs_staff());
                    editor.putBoolean("is_expert", response.body().getIs_expert());


                    // Joins names and ids into parallel comma-separated strings; for example items
                    // (a, 3) and (b, 7) give "a,b" and "3,7". A null list leaves the previously
                    // stored strings unchanged.
                    if (response.body().getCitizen_cats() != null) {
                        String citi_name = "";
                        String citi_id = "";
                        for (int i = 0; i < response.body().getCitizen_cats().size(); i++) {
                            if (citi_name.equals("")) {
                                citi_name = response.body().getCitizen_cats().get(i).getName();
                                citi_id = response.body().getCitizen_cats().get(i).getId().toString();
                            } else {
                                citi_name = citi_name + "," + response.body().getCitizen_cats().get(i).getName();
                                citi_id = citi_id + "," + response.body().getCitizen_cats().get(i).getId().toString();
                            }
                        }
                        editor.putString("citi_name", citi_name);
                        editor.putString("citi_id", citi_id);
                        Log.e(LogName, citi_id);
                    }
                    // Staff categories are joined the same way into staff_name and staff_id.
                    if (response.body().getStaff_cats() != null) {
                        String staff_name = "";
                        String staff_id = "";
                        for (int i = 0; i < response.body().getStaff_cats().size(); i++) {
                            if (staff_name.equals("")) {
                                staff_name = response.body().getStaff_cats().get(i).getName();
                                staff_id = response.body().getStaff_cats().get(i).getId().toString();
                            } else {
                                staff_name = staff_name + "," + response.body().getStaff_cats().get(i).getName();
                                staff_id = staff_id + "," + response.body().getStaff_cats().get(i).getId().toString();
                            }
                        }
                        editor.putString("staff_name", staff_name);
                        editor.putString("staff_id", staff_id);
                        Log.e(LogName, staff_id);
                    }
                    editor.putString("date",response.body().getDate());
                    editor.putString("week",response.body().getWeek());


                    editor.putString("btn_suggest",response.body().getBtn_suggest());
                    editor.putString("btn_suggest_color",response.body().getBtn_suggest_color());
                    editor.putString("btn_suggest_icon",response.body().getBtn_suggest_icon());

                    editor.putString("btn_fire",response.body().getBtn_fire());
                    editor.putString("btn_fire_color",response.body().getBtn_fire_color());
                    editor.putString("btn_fire_icon",response.body().getBtn_fire_icon());

                    editor.putString("btn_referred",response.body().getBtn_referred());
                    editor.putString("btn_referred_color",response.body().getBtn_referred_color());
                    editor.putString("btn_referred_icon",response.body().getBtn_referred_icon());

                    editor.putString("btn_destiny",response.body().getBtn_destiny());
                    editor.putString("btn_destiny_color",response.body().getBtn_destiny_color());
                    editor.putString("btn_destiny_icon",response.body().getBtn_destiny_icon());

                    editor.putString("btn_news",response.body().getBtn_news());
                    editor.putString("btn_news_color",response.body().getBtn_news_color());
                    editor.putString("btn_news_icon",response.body().getBtn_news_icon());


                    editor.putString("map_desc",response.body().getMap_desc());

                    editor.putString("name_for_menu", response.body().getName_for_menu());



                    // commit writes synchronously, so every value above is on disk before the
                    // update dialog appears or the timer opens another screen that may read it.
                    editor.commit();


                    // show_dialog clears vorod, which holds back the route to MainActivity or to
                    // the screen of a sign-in. A response that comes after the timer (or the
                    // user) has closed this screen shows no dialog.
                    if (response.body().getUpdated() && !isFinishing() && !isDestroyed()) {
                        show_dialog(response.body().getUpdate_title(),
                                response.body().getUpdate_desc(),
                                response.body().getUpdate_btn_success(),
                                response.body().getUpdate_btn_cancel(),
                                response.body().getUpdate_link(),
                                response.body().getUpdate_forced());
                    }
                } else {
                    // Any other status only shows the server's message; nothing is stored and the
                    // timer still opens the next screen.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerData.Start> call, Throwable t) {
                // A failure only logs and shows a toast; navigation by the timer goes ahead
                // regardless.
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
            }
        };
        call.enqueue(callback);
    }

    private void Vorod() {

        // 3 s delay, counted anew on each call, so a running timer is cancelled first. The 1 s
        // tick interval is not used for anything.
        if (downTimer != null) downTimer.cancel();
        // onFinish runs on the main thread after 3000 ms, so it can start activities and finish
        // this one directly.
        downTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A pending target opens only while vorod is true; if the update dialog has
                // cleared vorod, nothing opens and activity keeps its value for the restarted
                // timer.
                if (activity != 0 && vorod) {
                    if (activity == 1) {
                        Intent j = new Intent(SplashActivity.this, ReportCategories.class);
                        startActivity(j);
                        finish();
                    } else if (activity == 2) {
                        Intent j = new Intent(SplashActivity.this, RequestsActivity.class);
                        startActivity(j);
                        finish();
                    } else if (activity == 3) {
                        Intent j = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(j);
                        finish();
                    }else if (activity == 4) {
                        Intent j = new Intent(SplashActivity.this, ProfileActivity.class);
                        startActivity(j);
                        finish();
                    }else if (activity == 5) {
                        Intent j = new Intent(SplashActivity.this, SubmitProposal.class);
                        startActivity(j);
                        finish();
                    }else if (activity == 6) {
                        Intent j = new Intent(SplashActivity.this, SabtDestinies.class);
                        startActivity(j);
                        finish();
                    }else if (activity == 7) {
                        Intent j = new Intent(SplashActivity.this, RequestsReferredMe.class);
                        startActivity(j);
                        finish();
                    }else if (activity == 8) {
                        Intent j = new Intent(SplashActivity.this, RequestsDestinies.class);
                        startActivity(j);
                        finish();
                    }else if (activity == 9) {
                        // The fire card's sign-in: its category and title are the stored ones.
                        Intent j = new Intent(SplashActivity.this, MapsActivity.class);
                        j.putExtra("category", shared.getInt("fire_report_id", 0));
                        j.putExtra("title", shared.getString("btn_fire", ""));
                        startActivity(j);
                        finish();
                    }
                    // Reset after dispatch; because the field is static, a leftover value would
                    // otherwise steer the next splash launch in the same process.
                    activity = 0;
                } else
                if (vorod) {
                    // With no pending target, MainActivity is the default next screen.
                    Intent j = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(j);
                    finish();
                }
            }
        };
        downTimer.start();
    }

    /**
     * Shows the update dialog and clears vorod so the timer opens nothing while it is up. The
     * confirm button opens the link in a viewer and leaves the dialog up, so a forced update,
     * which hides the cancel button, keeps the user on this screen.
     */
    public void show_dialog(String title, String description, String yes, String no, String link, boolean forced) {
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        vorod = false;
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);

        txt_title.setText(title);
        txt_description.setText(description);

        TextView txt_true = dialog.findViewById(R.id.txt_true);
        txt_true.setText(yes);
        txt_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                startActivity(i);
            }
        });
        TextView txt_false = dialog.findViewById(R.id.txt_false);
        if (forced) {
            txt_false.setVisibility(View.GONE);
        } else {
            txt_false.setText(no);
            txt_false.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // A new 3 s countdown starts; setting vorod after the call still works,
                    // because the flag is read only in onFinish, three seconds later.
                    Vorod();
                    vorod = true;
                }
            });
        }

        // Same 90% width rule as the no-internet dialog.
        int width = (getResources().getDisplayMetrics().widthPixels * 90) / 100;

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back, or a recreation, leaves no timer behind to open a screen from this one.
        if (downTimer != null) downTimer.cancel();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates; it has to happen here, before any layout is set.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
