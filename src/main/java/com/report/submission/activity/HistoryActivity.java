/*
 * Fetches the history of one item, chosen by the "id" extra, and shows each entry as a
 * CustomHistory row appended to linear_history. onCreate reads the saved user token and background
 * images, then calls GetHistory once. The Retrofit callback then branches on the body's status
 * code: it fills the rows or shows the empty-state text, sends the user to RegisterActivity, or
 * toasts the server's message. Every outcome, failures included, hides the progress bar.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.report.submission.model.CustomHistory;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistoryActivity extends AppCompatActivity {
    ImageView img_back;
    int id;
     LinearLayout linear_history;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    String user_token;
    ImageView img_bg_head, img_bg_body;
    TextView txt_no;
    ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        // A missing token falls back to the literal string "null", which is then sent to the
        // server as is.
        user_token = shared.getString("user_token", "null");

        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when "id" is absent, but the bundle itself must not be null.
        id = bundle.getInt("id");

        img_back = findViewById(R.id.img_back);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        txt_no = findViewById(R.id.txt_no);
        progressbar = findViewById(R.id.progressbar);
        linear_history = findViewById(R.id.linear_history);

        // An empty value, also the default, skips the load and leaves the layout's header image.
        // Nothing is cached on disk.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_head);
        }

        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_body);
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GetHistory();
    }

    /**
     * Builds the service and enqueues one get_history call with the app token, the user token and
     * the item id. On Android, Retrofit runs the callback on the main thread, so it can touch
     * views directly.
     */
    void GetHistory() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.History> call = apiInterface.get_history(App.TOKEN, user_token, id);
        Callback<ServerData.History> callback = new Callback<ServerData.History>() {
            @Override
            public void onResponse(Call<ServerData.History> call, Response<ServerData.History> response) {
                // Retrofit gives a null body for non-2xx responses, among other cases. That case
                // is wrapped in an HttpException and handed to onFailure, so it gets the same log
                // line and generic toast as a network error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Status 10 is the branch that renders rows. Each entry becomes one CustomHistory
                // view, in the order the server lists them.
                if (response.body().getStatus() == 10) {
                    if (response.body().getHistories().size() > 0) {
                        for (int i = 0; i < response.body().getHistories().size(); i++) {
                            CustomHistory customHistory = new CustomHistory(HistoryActivity.this);
                            customHistory.txt_name.setText(response.body().getHistories().get(i).getUser());
                            customHistory.txt_desc.setText(response.body().getHistories().get(i).getDesc());
                            // Without an admin note, the row's admin text keeps whatever the
                            // CustomHistory layout sets.
                            if (response.body().getHistories().get(i).getAdmin_desc() != null) {
                                customHistory.txt_admin_desc.setText(response.body().getHistories().get(i).getAdmin_desc());
                            }
                            customHistory.txt_other_desc.setText(response.body().getHistories().get(i).getOther_desc());
                            customHistory.txt_date.setText(response.body().getHistories().get(i).getDate());
                            customHistory.txt_time.setText(response.body().getHistories().get(i).getTime());
                            linear_history.addView(customHistory);
                        }
                    }else {
                        // An empty list shows txt_no in place of rows.
                        txt_no.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                    }

                } else if (response.body().getStatus() == 1) {
                    // Status 1 opens RegisterActivity with extra "activity" = 3 and closes this
                    // screen. The server's message is toasted afterwards through App.context.
                    Intent i = new Intent(HistoryActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 3);
                    startActivity(i);
                    finish();

                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    // Any other status shows only the server's message, and no rows are added.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Every branch reaches this line except the null-body case, which returned after
                // onFailure had already hidden the bar.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.History> call, Throwable t) {
                // On network, HTTP or parse failure, the raw throwable is only logged. The user sees
                // the generic internet message.
                Log.e("Log", t.toString());
                progressbar.setVisibility(View.GONE);
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
            }
        };
        call.enqueue(callback);
    }

    /**
     * Routes this activity's inflated views through ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
