/*
 * Shows the signed-in user's profile for editing and sends changes back to the server. onCreate
 * reads the saved user token and the background image URLs from the "Prefs" preferences, wires up
 * the buttons, then calls GetProile, whose callback fills the text fields and the gender switches.
 * Tapping the update layout hides it behind the progress bar and calls UpdateProfile, which posts
 * the current field text together with the gender field; every outcome of that call shows the
 * layout again. A status of 1 from either call opens RegisterActivity with an activity extra of 4
 * and closes this screen.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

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

public class ProfileActivity extends AppCompatActivity {

    SharedPreferences shared;
    SharedPreferences.Editor editor;
    ImageView img_bg_head;
    ImageView img_bg_body;
    ImageView img_back;
    EditText edt_name;
    EditText edt_family;
    EditText edt_age;
    Switch switch_women;
    Switch switch_men;
    EditText edt_address;
    EditText edt_phone;
    EditText edt_email;
    LinearLayout txt_update;
    ProgressBar progressbar;
    String gender;
    String LogName = "Log";
    String user_token;
    String name;
    String family;
    String age;
    String address;
    String phone;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        // The fallback is the literal text "null", not a null reference, so a missing token is
        // still sent to both API calls as that string.
        user_token = shared.getString("user_token", "null");
        img_back = findViewById(R.id.img_back);
        edt_name = findViewById(R.id.edt_name);
        edt_family = findViewById(R.id.edt_family);
        edt_age = findViewById(R.id.edt_age);
        switch_women = findViewById(R.id.switch_women);
        switch_men = findViewById(R.id.switch_men);
        edt_address = findViewById(R.id.edt_address);
        edt_phone = findViewById(R.id.edt_phone);
        edt_email = findViewById(R.id.edt_email);
        txt_update = findViewById(R.id.txt_update);
        progressbar = findViewById(R.id.progressbar);
        img_bg_body = findViewById(R.id.img_bg_body);
        img_bg_head = findViewById(R.id.img_bg_head);
        String bg_header = shared.getString("bg_header", "");
        // A background image loads only when a URL was saved. The disk cache is skipped, so the
        // image is requested again rather than read from Glide's disk store.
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
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the layout stops it from being tapped again while a request is pending;
                // UpdateProfile's callback shows it again on both success and failure.
                progressbar.setVisibility(View.VISIBLE);
                txt_update.setVisibility(View.GONE);
                UpdateProfile();
            }
        });

        switch_men.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two switches act as one radio pair: a tap forces the tapped switch on and
                // the other off, so tapping a switch that is already checked leaves it checked,
                // and gender follows the tap.
                switch_men.setChecked(true);
                switch_women.setChecked(false);
                gender = "Man";
            }
        });

        switch_women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_men.setChecked(false);
                switch_women.setChecked(true);
                gender = "Female";
            }
        });

        // The profile loads only after the listeners are set. Until its callback runs, gender
        // stays null unless a switch is tapped first.
        GetProile();

    }

    private void GetProile() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Proile> call = apiInterface.user_data(App.TOKEN, user_token);
        Callback<ServerData.Proile> callback = new Callback<ServerData.Proile>() {
            @Override
            public void onResponse(Call<ServerData.Proile> call, Response<ServerData.Proile> response) {
                // A missing body, such as from a non-2xx reply, is routed into onFailure so it
                // gets the same log entry and connection toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // Status 10 fills the form. Any status other than 10 or 1 leaves the fields empty
                // and shows no message.
                if (response.body().getStatus() == 10) {
                    edt_name.setText(response.body().getName());
                    edt_family.setText(response.body().getFamily());
                    // getAge does not return a String here, so toString is needed before setText.
                    edt_age.setText(response.body().getAge().toString());
                    edt_address.setText(response.body().getAddress());
                    edt_phone.setText(response.body().getPhone());
                    edt_email.setText(response.body().getEmail());

                    // Any gender other than exactly "Man", including "Female", selects the women
                    // switch.
                    if (response.body().getGender().equals("Man")) {
                        switch_men.setChecked(true);
                        switch_women.setChecked(false);
                        gender = "Man";
                    } else {
                        switch_men.setChecked(false);
                        switch_women.setChecked(true);
                        gender = "Female";
                    }
                } else if (response.body().getStatus() == 1) {
                    Intent i = new Intent(ProfileActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 4);
                    startActivity(i);
                    finish();
                }

            }

            @Override
            public void onFailure(Call<ServerData.Proile> call, Throwable t) {
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
            }
        };
        call.enqueue(callback);
    }

    private void UpdateProfile() {

        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // Sends what the fields hold at tap time, not what was loaded. Gender comes from the
        // field, which GetProile or the last switch tap set.
        Call<ServerData.Register> call = apiInterface.profile(App.TOKEN, user_token, edt_name.getText().toString(), edt_family.getText().toString(), edt_age.getText().toString(), gender, edt_address.getText().toString(), edt_phone.getText().toString(), edt_email.getText().toString());

        Callback<ServerData.Register> callback = new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.e(LogName, response.body().getHelp() + "");

                // On status 10 the typed values, not values from the server reply, are stored in
                // preferences. commit writes them synchronously on the main thread before the
                // layout is restored.
                if (response.body().getStatus() == 10) {

                    new ToastMsg(App.context).toastIconSuccess(response.body().getMessage());

                    editor.putString("name", edt_name.getText().toString());
                    editor.putString("family", edt_family.getText().toString());
                    editor.putString("age", edt_age.getText().toString());
                    editor.putString("gender", gender);
                    editor.putString("address", edt_address.getText().toString());
                    editor.putString("phone", edt_phone.getText().toString());
                    editor.putString("email", edt_email.getText().toString());
                    editor.commit();

                } else if (response.body().getStatus() == 1) {
                    // Status 1 leaves for RegisterActivity as GetProile does. The toast and the
                    // progress reset below still run after finish.
                    Intent i = new Intent(ProfileActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 4);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Reached for every non-null body, whatever the status, so the update layout
                // always comes back.
                progressbar.setVisibility(View.GONE);
                txt_update.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
                txt_update.setVisibility(View.VISIBLE);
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
