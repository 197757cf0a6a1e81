/*
 * Phone-number sign-in screen whose wording, titles and backgrounds come from the "Prefs"
 * preferences, and whose behaviour depends on the int "activity" extra sent by the caller. The
 * login layout sends the typed number through Login. A status of 10 moves on to
 * ActiveCodeActivity, carrying the phone, the server's secure value and the same activity value.
 * When a button label is stored and activity is 1, 5, 6 or 9, a second card lets the user go on
 * without signing in, to a screen chosen by that value. The law and rule titles open
 * non-cancelable dialogs that show their stored HTML text as plain text.
 */
package com.report.submission.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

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

public class RegisterActivity extends AppCompatActivity {

    LinearLayout txt_login;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    EditText edt_phone;
    ImageView img_bg_body;
    ImageView img_bg_head;
    ProgressBar progressbar;
    TextView txt_desc;
    CardView card_unknown;
    TextView txt_unknown;
    /**
     * In the proposal dialog's buttons, true picks the list screen and false picks the submission
     * screen; it is set to false just before that dialog opens from this screen.
     */
    boolean my = false;

    String LogName = "Log";
    String logo;
    String title;
    String ti;
    String description;
    String login_btn_unknown;
    String login_desc;
    TextView law_title;
    TextView rule_title;
    String rule_desc;
    String law_desc;
    /**
     * The caller's screen code from the intent. It decides whether the skip card appears and where
     * it leads, and it is passed on to ActiveCodeActivity.
     */
    int activity;
    boolean is_staff;
    int category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        logo = shared.getString("logo", "null");
        title = shared.getString("title", "null");
        description = shared.getString("description", "null");
        login_btn_unknown = shared.getString("login_btn_unknown", "");
        login_desc = shared.getString("login_desc", "");
        rule_desc = shared.getString("rule_desc", "");
        law_desc = shared.getString("law_desc", "");
        is_staff = shared.getBoolean("is_staff", false);

        // The intent must carry extras, because b is used without a check. Absent int keys read as
        // 0 and an absent title reads as null, so a caller that sends only activity gets category
        // 0.
        Bundle b = getIntent().getExtras();
        activity = b.getInt("activity");
        category = b.getInt("category");
        ti = b.getString("title");

        txt_desc = findViewById(R.id.txt_desc);
        // login_desc may hold HTML; html2text reduces it to plain text, so markup such as links or
        // bold is dropped.
        txt_desc.setText(html2text(login_desc));

        card_unknown = findViewById(R.id.card_unknown);
        txt_unknown = findViewById(R.id.txt_unknown);

        law_title = findViewById(R.id.law_title);
        rule_title = findViewById(R.id.rule_title);
        img_bg_body = findViewById(R.id.img_bg_body);
        img_bg_head = findViewById(R.id.img_bg_head);

        law_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog_law();
            }
        });
        rule_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog_rule();
            }
        });

        // This local shadows the title field read above. The rule title is applied only when a law
        // title is stored, so otherwise both keep the text from the layout.
        String title = shared.getString("law_title", "");
        if (!(title.equals(""))) {
            law_title.setText(title);
            rule_title.setText(shared.getString("rule_title", ""));
        }

        // The card shows only when a label is stored and activity is one of the four values the
        // card's listener handles. For example, ProfileActivity sends 4, so the card stays hidden
        // and only phone login is offered.
        if (!(login_btn_unknown.equals(""))) {
            if (activity == 1 || activity == 9 || activity == 5 || activity == 6) {
                card_unknown.setVisibility(View.VISIBLE);
                txt_unknown.setText(login_btn_unknown);
            }
        }
        String bg_header = shared.getString("bg_header", "");
        if (!(bg_header.equals(""))) {
            Glide
                    .with(App.context)
                    .load(bg_header)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!(bg_body.equals(""))) {
            Glide
                    .with(App.context)
                    .load(bg_body)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_body);
        }

        progressbar = findViewById(R.id.progressbar);
        edt_phone = findViewById(R.id.edt_phone);
        txt_login = findViewById(R.id.txt_login);

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked. Exactly 11 characters passes; 10 or 12, for example,
                // shows the no_phone toast and sends no request.
                if (edt_phone.getText().length() == 11) {
                    // Hiding the login layout stops repeat taps while Login runs; both of Login's
                    // callback paths show it again.
                    progressbar.setVisibility(View.VISIBLE);
                    txt_login.setVisibility(View.GONE);
                    Login();
                } else {
                    new ToastMsg(App.context).toastIconError(getString(R.string.no_phone));
                }

            }
        });

        card_unknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each branch opens its target and finishes this screen, except for staff users
                // under activity 5, who first pick a proposal type in a dialog that finishes the
                // screen instead. Any other activity value does nothing.
                if (activity == 1) {
                    Intent i = new Intent(RegisterActivity.this, ReportCategories.class);
                    startActivity(i);
                    finish();
                } else if (activity == 5) {
                    if (is_staff) {
                        my = false;
                        show_peropsal();
                    } else {
                        Intent i = new Intent(RegisterActivity.this, SubmitProposal.class);
                        i.putExtra("type", "citizen");
                        i.putExtra("title", "ثبت پیشنهاد شهروندی");
                        startActivity(i);
                        finish();
                    }
                } else if (activity == 6) {


                    Intent i = new Intent(RegisterActivity.this, SabtDestinies.class);
                    startActivity(i);
                    finish();
                } else if (activity == 9) {
                    Intent i = new Intent(RegisterActivity.this, MapsActivity.class);
                    // The category and title from this screen's own extras are forwarded unchanged
                    // to the map screen.
                    i.putExtra("category", category);
                    i.putExtra("title", ti);
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    /**
     * Both buttons run the same my check and differ only in the type extra ("citizen" or "staff")
     * and the title. Each dismisses the dialog and finishes this screen, so this screen is not
     * left behind the one it opens.
     */
    public void show_peropsal() {


        // Unlike the rule and law dialogs, this one stays cancelable, so back or an outside tap
        // closes it and leaves this screen open.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_peropsal);
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Button btn_shahr = dialog.findViewById(R.id.btn_shahr);
        btn_shahr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (my) {
                    Intent i = new Intent(RegisterActivity.this, MySuggestions.class);
                    i.putExtra("type", "citizen");
                    i.putExtra("title", "پیشنهادات شهروندی");
                    startActivity(i);
                } else {
                    Intent i = new Intent(RegisterActivity.this, SubmitProposal.class);
                    i.putExtra("type", "citizen");
                    i.putExtra("title", "ثبت پیشنهاد شهروندی");
                    startActivity(i);
                }

                dialog.dismiss();
                finish();
            }
        });


        Button btn_karmand = dialog.findViewById(R.id.btn_karmand);
        btn_karmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (my) {
                    Intent i = new Intent(RegisterActivity.this, MySuggestions.class);
                    i.putExtra("type", "staff");
                    i.putExtra("title", "پیشنهادات سازمانی");
                    startActivity(i);
                } else {
                    Intent i = new Intent(RegisterActivity.this, SubmitProposal.class);
                    i.putExtra("type", "staff");
                    i.putExtra("title", "ثبت پیشنهاد سازمانی");
                    startActivity(i);
                }

                dialog.dismiss();
                finish();
            }
        });


        // The dialog is 90% of the screen width, truncated. For example, 1080 px → 97200 → 972,
        // and 1081 px → 97290 → 972. The product is taken before the division.
        int w = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);


        dialog.show();
    }

    public void show_dialog_rule() {


        final Dialog dialog = new Dialog(this);
        // Not cancelable: back and outside taps are ignored, so the close text below is the only
        // way out.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText(shared.getString("rule_title", ""));
        txt_description.setText(html2text(rule_desc));


        TextView txt_true = dialog.findViewById(R.id.txt_true);
        // The shared dialog layout has a confirm text, which this read-only view hides to leave a
        // single close button.
        txt_true.setVisibility(View.GONE);

        TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("بستن");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Uses the same truncated 90% width as the proposal dialog.
        int w = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Mirrors show_dialog_rule, using the stored law title and law_desc in place of the rule pair.
     */
    public void show_dialog_law() {


        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText(shared.getString("law_title", ""));
        txt_description.setText(html2text(law_desc));

        TextView txt_true = dialog.findViewById(R.id.txt_true);
        txt_true.setVisibility(View.GONE);

        TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("بستن");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        int w = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    /**
     * Html.fromHtml parses the markup into styled text and toString drops the styles, leaving only
     * the characters; entities become characters, so "&amp;" gives "&". The one-argument form is
     * deprecated, hence the annotation.
     */
    @SuppressWarnings("deprecation")
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    private void Login() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // Only the typed phone and the app token are sent; no user token is used at this step.
        Call<ServerData.Register> call = apiInterface.login(App.TOKEN, edt_phone.getText().toString());
        Callback<ServerData.Register> callback = new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                // A null body is treated as a failure, so the connection toast and the layout
                // reset happen in one place.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    new ToastMsg(App.context).toastIconSuccess(response.body().getMessage());
                    Intent j = new Intent(RegisterActivity.this, ActiveCodeActivity.class);
                    j.putExtra("phone", edt_phone.getText().toString());
                    // The server's secure value is handed to ActiveCodeActivity only through this
                    // intent, together with the phone and the caller's activity code.
                    j.putExtra("secure", response.body().getSecure());
                    j.putExtra("activity", activity);
                    startActivity(j);
                    finish();
                } else {
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }

                // Runs after both outcomes, even after finish has been called on success.
                progressbar.setVisibility(View.GONE);
                txt_login.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));

                progressbar.setVisibility(View.GONE);
                txt_login.setVisibility(View.VISIBLE);
            }
        };
        call.enqueue(callback);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
