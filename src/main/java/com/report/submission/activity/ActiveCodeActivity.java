package com.report.submission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

public class ActiveCodeActivity extends AppCompatActivity {

    String LogName = "Log";
    /**
     * Countdown length in seconds; the timer thread decrements it once per second.
     */
    public int time = 180;
    TextView txt_not_mobile;
    LinearLayout txt_send_code;
    String phone, active_code = "";
    /**
     * Array order sets both the focus chain and the digit order of the sent code.
     */
    int secure, activity, editText_id[] = {R.id.num1, R.id.num2, R.id.num3, R.id.num4};
    ProgressBar progressbar;
    ImageView img_bg_head, img_bg_body;
    SharedPreferences shared;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_code);

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        for (int i = 0; i < editText_id.length; i++) {
            final int j = i + 1;
            final EditText number1, number2;
            number1 = findViewById(editText_id[i]);

            txt_not_mobile = findViewById(R.id.txt_not_mobile);
            txt_send_code = findViewById(R.id.txt_send_code);
            progressbar = findViewById(R.id.progressbar);
            img_bg_head = findViewById(R.id.img_bg_head);
            img_bg_body = findViewById(R.id.img_bg_body);

            String bg_header = shared.getString("bg_header", "");
            if (!bg_header.equals("")) {
                Glide.with(App.context)
                        .load(bg_header)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img_bg_head);
            }
            String bg_body = shared.getString("bg_body", "");
            if (!bg_body.equals("")) {
                Glide.with(App.context)
                        .load(bg_body)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img_bg_body);
            }
            txt_send_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the button blocks a second submit while the request is pending; both
                    // callbacks show it again.
                    progressbar.setVisibility(View.VISIBLE);
                    txt_send_code.setVisibility(View.GONE);
                    Send_code();
                }
            });


            // Move focus to the next digit field once this one is filled
            if (editText_id.length - 1 != i) {
                // j is i + 1, the next field; the last field gets no watcher, so focus stays
                // there.
                number2 = findViewById(editText_id[j]);
                number1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Fires after any change that leaves the field non-empty, edits included,
                        // so focus always moves forward.
                        if (!number1.getText().toString().isEmpty()) {
                            number2.requestFocus();
                        }
                    }
                });
            }
        }

        // Counts down once per second; hides the code input box when time runs out
        final Handler handler = new Handler();
        // The loop runs on a worker thread, and every view change goes through the handler created
        // here on the main thread.
        Thread t = new Thread(new Runnable() {
            TextView time_active = findViewById(R.id.time_active);
            String time_label = getString(R.string.dec);

            @Override
            public void run() {
                // Posts once per value from 180 down to 0 (181 ticks); the 0 tick hides the input
                // box. It stops early once the screen is destroyed.
                while (time > -1 && !isDestroyed()) {
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads time when it runs, not when it was posted;
                                // the decrement comes after a one-second sleep, so it normally
                                // sees the posted value.
                                if (time == 0) {
                                    LinearLayout active_box = findViewById(R.id.active_box);
                                    active_box.setVisibility(View.GONE);
                                } else {
                                    // time / 60 is integer division, so minutes is whole
                                    // minutes: 125 gives minutes = 2 and seconds = 5, shown as
                                    // "2:5" with no zero padding.
                                    int minutes = time / 60;
                                    String time_a = "";
                                    if (minutes > 0) {
                                        int seconds = time - (minutes * 60);
                                        time_a = minutes + ":" + seconds;
                                    } else {
                                        // Under a minute only the seconds are shown, e.g. 45
                                        // becomes "45".
                                        time_a = String.valueOf(time);
                                    }
                                    time_active.setText(time_label + time_a);
                                }
                            }
                        });
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time--;
                }
            }
        });
        t.start();

        // phone, secure and activity are read directly from the extras, so the starting intent has
        // to supply them.
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        secure = bundle.getInt("secure");
        activity = bundle.getInt("activity");

        TextView mobile_number = findViewById(R.id.mobile_number);
        mobile_number.setText(phone);
        txt_not_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user back to re-enter the number, for the same destination.
                Intent i = new Intent(ActiveCodeActivity.this, RegisterActivity.class);
                i.putExtra("activity", activity);
                startActivity(i);
                finish();
            }
        });

    }

    void Send_code() {
        boolean send = true;
        active_code = "";
        for (int l = 0; l < editText_id.length; l++) {
            EditText number1 = findViewById(editText_id[l]);
            // Any empty field blocks sending and shows the code_dec toast instead.
            if (number1.getText().toString().trim().isEmpty()) {
                send = false;
            } else {
                active_code += number1.getText().toString().trim();
            }
        }

        if (send) {
            Retrofit retrofit = RetrofitClient.getRetrofitInstance();
            ApiInterface apiInterface = retrofit.create(ApiInterface.class);
            // parseInt drops leading zeros, so digits 0,1,2,3 are sent as 123.
            Call<ServerData.Register> call = apiInterface.code(App.TOKEN, Integer.parseInt(active_code), secure);
            Callback<ServerData.Register> callback = new Callback<ServerData.Register>() {
                @Override
                public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if (response.body().getStatus() == 10) {
                        editor.putString("user_token", response.body().getUser_token());
                        // commit() writes synchronously, so the token is stored before
                        // SplashActivity starts.
                        editor.commit();

                        // The activity extra is passed on through a static field on
                        // SplashActivity, not through the intent.
                        SplashActivity.activity = activity;
                        Intent i = new Intent(ActiveCodeActivity.this, SplashActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        new ToastMsg(App.context).toastIconError(response.body().getMessage());
                    }
                    progressbar.setVisibility(View.GONE);
                    txt_send_code.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<ServerData.Register> call, Throwable t) {
                    t.printStackTrace();
                    Log.e(LogName, t.toString());
                    progressbar.setVisibility(View.GONE);
                    txt_send_code.setVisibility(View.VISIBLE);
                    new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                }
            };
            call.enqueue(callback);
        } else {
            new ToastMsg(App.context).toastIconError(getString(R.string.code_dec));
            progressbar.setVisibility(View.GONE);
            txt_send_code.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
