/*
 * Collects a subject, description, name and organ from four text fields and submits them to the
 * server through Retrofit's destiny_save endpoint, together with App.TOKEN and a user token read
 * from the "Prefs" shared preferences. Pressing send checks that all four fields are filled, opens
 * a non-cancelable ProgressDialog and calls Sabt, which enqueues the request. The callback uses
 * the response status to choose between a confirmation dialog, a redirect to RegisterActivity, or
 * an error toast carrying the server message. While a request is pending the progress bar replaces
 * the send button, and each callback path swaps them back and dismisses the progress dialog.
 */
package com.report.submission.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class SabtDestinies extends AppCompatActivity {

    /**
     * Opened in onCreate and used to read the user token and the two background image URLs.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    ImageView img_back, img_bg_head, img_bg_body;
    LinearLayout linear_send;
    ProgressBar progressbar;
    EditText edt_subject, edt_description, edt_name, edt_organ;

    String LogName = "Log";
    /**
     * Created fresh on each valid send click, and must exist before Sabt runs because Sabt sets
     * its message and both callbacks dismiss it.
     */
    ProgressDialog dialog;

    // API
    String user_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sabt_destinies);

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();
        // When no token has been saved, the literal text "null" is used and is still sent with the
        // request.
        user_token = shared.getString("user_token", "null");

        edt_subject = findViewById(R.id.edt_subject);
        edt_description = findViewById(R.id.edt_description);
        linear_send = findViewById(R.id.linear_send);
        progressbar = findViewById(R.id.progressbar);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        edt_name = findViewById(R.id.edt_name);
        edt_organ = findViewById(R.id.edt_organ);


        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty stored value means no header image was saved, so the layout's own image stays
        // in place. Any other value is loaded by Glide without disk caching, so it is fetched
        // again on each visit.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);
        }

        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);
        }

        linear_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only empty text fails this check, so a field that holds just spaces still counts
                // as filled.
                if (!edt_subject.getText().toString().equals("")
                        && !edt_description.getText().toString().equals("")
                        && !edt_name.getText().toString().equals("")
                        && !edt_organ.getText().toString().equals("")
               ) {
                    // The dialog is shown before Sabt so that the message Sabt sets appears on a
                    // visible, non-cancelable dialog. Hiding linear_send also stops a second
                    // submission while this one is pending.
                    dialog = new ProgressDialog(SabtDestinies.this);
                    dialog.setCancelable(false);
                    dialog.show();
                    Sabt();
                    progressbar.setVisibility(View.VISIBLE);
                    linear_send.setVisibility(View.GONE);
                } else {
                    new ToastMsg(App.context).toastIconError(getString(R.string.sub_error));
                }

            }
        });
    }

    private void Sabt() {

        dialog.setMessage("در حال ثبت تقدیر و تشکر...");

        // Any time you need an instance of RetrofitClient, call this method.
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();

        // This uses the interface to define available endpoints.
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        // Define an implementation of the method with arguments
        // and get a Call object in return.
        Call<ServerData.Register> call = apiInterface.destiny_save(App.TOKEN, user_token, edt_subject.getText().toString(), edt_description.getText().toString(), edt_organ.getText().toString(), edt_name.getText().toString());

        // call enqueue to initiate the request,
        // and it takes a Callback as an argument.
        // It has two callback methods, onResponse and onFailure

        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                // A response with no parsed body, such as an HTTP error, goes through onFailure,
                // which logs it, shows the connection toast and restores the send button.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // handle success
                if (response.body().getStatus() == 10) {

                    // For status 10 the server message is shown in a dialog, and the activity
                    // closes only when the user confirms it.
                    show_dialog(response.body().getMessage());

                } else if (response.body().getStatus() == 1) {
                    // For status 1 the user is sent to RegisterActivity with the extra "activity"
                    // set to 6, and this screen finishes. The toast and the UI reset below still
                    // run afterwards.
                    Intent rp_i = new Intent(SabtDestinies.this, RegisterActivity.class);
                    rp_i.putExtra("activity", 6);
                    startActivity(rp_i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }

                // Reached for every status, so the send button returns and the progress dialog
                // closes whichever branch ran.
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();

            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {

                // handle failure
                Log.e(LogName, t.toString());
                // Every failure, including a null body passed on from onResponse, shows the same
                // connection-error string, while the exception itself goes only to the log.
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows desc_msg in the shared dialog layout with a fixed title and only one button. Its local
     * dialog hides the ProgressDialog field, which onResponse dismisses on its own.
     */
    public void show_dialog(String desc_msg) {

        final Dialog dialog = new Dialog(SabtDestinies.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);

        txt_title.setText("ثبت تقدیر و تشکر");

        txt_description.setText(desc_msg);

        TextView txt_true = dialog.findViewById(R.id.txt_true);
        // The positive button is hidden, so txt_false is the only way to leave the dialog.
        txt_true.setVisibility(View.GONE);

        TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("تایید");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // Confirming also closes the activity, so after a success the user returns to the
                // previous screen.
                finish();

            }
        });

        // Sets the dialog to 90% of the screen width, for example 1080 px × 90 / 100 = 972 px. The
        // integer division drops any fraction.
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors process the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
