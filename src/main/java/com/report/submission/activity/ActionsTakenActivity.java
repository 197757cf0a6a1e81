package com.report.submission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.ToastMsg;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.Item;
import com.report.submission.model.ItemAdapter;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ActionsTakenActivity extends AppCompatActivity {

    List<Item> array_item;
    RecyclerView recycler_view;
    ImageView img_back, img_bg_head, img_bg_body;
    ProgressBar progressbar;
    String LogName = "Log";
    int page = 1;
    String user_token;
    TextView txt_sabt, txt_title;
    CardView card_no_item;
    ItemAdapter myAdapter;
    Item item;
    int visibleItemCount, totalItemCount, firstVisibleItem, insertIndex;
    boolean isLoading = false;
    SharedPreferences shared;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);

        recycler_view = findViewById(R.id.recycler_view);
        card_no_item = findViewById(R.id.card_no_item);
        progressbar = findViewById(R.id.progressbar);
        txt_title = findViewById(R.id.txt_title);
        img_back = findViewById(R.id.img_back);
        txt_sabt = findViewById(R.id.txt_sabt);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        // The "null" string default marks a user with no stored token, and the click handler
        // checks for that same string, so the two must stay in step.
        user_token = shared.getString("user_token", "null");
        card_no_item.setVisibility(View.GONE);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title.setText(getString(R.string.actions_taken));

        // Both branches call finish(), so Back never returns to this list after the submit button
        // is used.
        txt_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(ActionsTakenActivity.this, MapsActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(ActionsTakenActivity.this, RegisterActivity.class);
                    // The integer extra "activity" is set only on this path.
                    i.putExtra("activity", 1);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                    finish();
                }
            }
        });


        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            // Loading through the application context means the request is not tied to this
            // activity's lifecycle; NONE skips the disk cache, so each visit fetches the image
            // again.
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


        // Must exist before GetItems() runs, because the callback appends to it and the page-1
        // adapter is built around this same list.
        array_item = new ArrayList<>();
        GetItems();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before setContentView, lets ViewPump interceptors act on
        // every view inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initScrollListener() {
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager set when page 1 loads; this listener
                // is attached only after that point.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                if (!isLoading) {
                    // With 10 rows and 5 on screen, page 2 is requested once the first visible row
                    // is at position 5 or later, i.e. the last row is on screen.
                    if ((totalItemCount - visibleItemCount) <= firstVisibleItem) {
                        page++;
                        // Records where the new page will start so that only the appended rows are
                        // announced, e.g. 10 rows plus 10 more gives notifyItemRangeInserted(10,
                        // 10).
                        insertIndex = array_item.size();
                        GetItems();
                        // A non-empty later page resets this flag and a failed call undoes the
                        // request; an empty page leaves it true, as the list has ended.
                        isLoading = true;
                    }
                }
            }
        });
    }

    void GetItems() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // page is 1 at start and is raised only by the scroll listener.
        Call<ServerData.Request> call = apiInterface.report_all(App.TOKEN, page);
        Callback<ServerData.Request> callback = new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only status 10 reads reports; any other status shows the empty card and the
                // server message on every page.
                if (response.body().getStatus() == 10) {
                    if (response.body().getReports().size() > 0) {

                        List<ServerData.DateRequest> dateRequest = response.body().getReports();
                        for (int i = 0; i < dateRequest.size(); i++) {
                            item = new Item();
                            item.setDate1(dateRequest.get(i).getDate1());
                            item.setDate2(dateRequest.get(i).getDate2());
                            item.setSubject(dateRequest.get(i).getSubject());
                            item.setDesc(dateRequest.get(i).getDesc());
                            item.setAddress(dateRequest.get(i).getAddress());
                            item.setLat(dateRequest.get(i).getLat());
                            item.setLng(dateRequest.get(i).getLng());
                            item.setFiles(dateRequest.get(i).getFiles());
                            item.setStatus(dateRequest.get(i).getStatus());
                            item.setStatus_code(dateRequest.get(i).getStatus_code());
                            item.setColor(dateRequest.get(i).getColor());
                            item.setDesc_admin(dateRequest.get(i).getDesc_admin());
                            item.setCode(dateRequest.get(i).getCode());
                            item.setCat_name(dateRequest.get(i).getCat_name());
                            array_item.add(item);
                        }

                        // The adapter, layout manager and scroll listener are set up once, on the
                        // first non-empty page; later pages just notify the existing adapter.
                        if (page == 1) {
                            myAdapter = new ItemAdapter(ActionsTakenActivity.this, array_item);
                            recycler_view.setLayoutManager(new LinearLayoutManager(ActionsTakenActivity.this));
                            recycler_view.setAdapter(myAdapter);
                            initScrollListener();
                        } else {
                            myAdapter.notifyItemRangeInserted(insertIndex, array_item.size() - insertIndex);
                            isLoading = false;
                        }
                    } else if (response.body().getReports().isEmpty()) {
                        // An empty later page is silent, so the rows already shown stay without a
                        // placeholder.
                        if (page == 1) {
                            card_no_item.setVisibility(View.VISIBLE);
                            new ToastMsg(App.context).toastIconError(response.body().getMessage());
                        }
                    }
                } else {
                    card_no_item.setVisibility(View.VISIBLE);
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Runs on every response branch so the spinner never stays up after a reply.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                // A later page that failed is requested again on the next scroll to the end.
                if (isLoading) {
                    page--;
                    isLoading = false;
                }
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
            }
        };
        call.enqueue(callback);
    }
}
