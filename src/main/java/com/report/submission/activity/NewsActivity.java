/*
 * Shows a paged list of news articles fetched from the server. onCreate applies the stored
 * background images and calls GetItems for page 1, and its Retrofit callback turns each returned
 * article into an Item appended to array_item. The first page creates the adapter, layout manager
 * and scroll listener, while later pages only notify the adapter of the appended range. The scroll
 * listener advances page, records insertIndex and calls GetItems, and isLoading holds back further
 * requests until onResponse or onFailure clears it.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import com.report.submission.model.ItemNewsAdapter;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewsActivity extends AppCompatActivity {

    ImageView img_bg_head, img_bg_body, img_back;
    TextView txt_title, txt_sabt;
    SharedPreferences.Editor editor;
    SharedPreferences shared;
    RecyclerView recycler_view;
    ProgressBar progressbar;

    /**
     * Read once in onCreate; when no token is stored it holds the text "null", which is sent to
     * the server as is.
     */
    String user_token;
    Item item;
    List<Item> array_item;
    ItemNewsAdapter myAdapter;

    /**
     * Size of array_item just before a later page is requested, which is the position of the first
     * row that page adds.
     */
    int insertIndex;
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Starts at 1; onResponse uses page == 1 to decide between building the list and appending to
     * it.
     */
    int page = 1;
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);


        recycler_view = findViewById(R.id.recycler_view);

        progressbar = findViewById(R.id.progressbar);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        txt_title = findViewById(R.id.txt_title);
        img_back = findViewById(R.id.img_back);
        txt_sabt = findViewById(R.id.txt_sabt);
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token", "null");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each background is loaded only when a URL is stored, and Glide's disk cache is bypassed
        // for it.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);
        }

        txt_title.setText(getString(R.string.news));


        array_item = new ArrayList<>();
        GetItems();
    }

    private void initScrollListener() {
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // request the next page once the last row is on screen, unless one is already
                // loading
                if (!isLoading) {
                    // With 20 rows, 5 on screen and the first visible row at position 15, 20 - 5 =
                    // 15 <= 15, so the next page is requested; at position 14 it is not.
                    if ((totalItemCount - visibleItemCount) <= firstVisibleItem) {
                        page++;
                        // Captured before the request so that onResponse can pass it to
                        // notifyItemRangeInserted.
                        insertIndex = array_item.size();

                        GetItems();
                        // Set right after enqueue; Retrofit delivers callbacks on the main thread,
                        // so no response can clear the flag before this line runs.
                        isLoading = true;
                    }
                }
            }
        });
    }

    /**
     * Html.fromHtml parses the markup and toString drops the formatting, leaving plain text.
     */
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    void GetItems() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // Each call asks for the current value of page, so the scroll listener changes page before
        // calling.
        Call<ServerData.Request> call = apiInterface.articles(App.TOKEN, user_token, page);
        Callback<ServerData.Request> callback = new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                // Retrofit leaves the body null for non-2xx responses, which take the failure path.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    if (response.body() != null) {
                        // Article fields map onto Item as follows: title to subject, plain-text
                        // summary to desc, raw content to desc_admin, link to address and image to
                        // color.
                        for (ServerData.DateArticles dateArticles : response.body().getArticles()) {
                            item = new Item();
                            item.setSubject(dateArticles.getTitle());
                            item.setDesc(html2text(dateArticles.getMinContent()));
                            item.setDesc_admin(dateArticles.getContent());
                            item.setAddress(dateArticles.getLink());
                            item.setColor(dateArticles.getImage());
                            array_item.add(item);
                        }

                        // The adapter and scroll listener are created only on this path, so a
                        // single listener is attached; if the first page does not return status
                        // 10, neither is set up.
                        if (page == 1) {
                            myAdapter = new ItemNewsAdapter(NewsActivity.this, array_item);
                            recycler_view.setLayoutManager(new LinearLayoutManager(NewsActivity.this));
                            recycler_view.setAdapter(myAdapter);
                            initScrollListener();
                        } else {
                            // With 10 rows before the request and 20 after, this reports 10 new
                            // rows starting at position 10.
                            myAdapter.notifyItemRangeInserted(insertIndex, array_item.size() - insertIndex);
                            // isLoading is cleared here and, for a failed page, in onFailure. After
                            // a non-10 response for a later page, scrolling requests nothing more.
                            isLoading = false;
                        }


                    }
                } else if (response.body().getStatus() == 1) {
                    // Status 1 opens RegisterActivity with the extra "activity" set to 3 and
                    // closes this screen before showing the server message.
                    Intent i = new Intent(NewsActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 3);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Hidden after every response that reaches this point, whatever its status.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                // A later page that failed is requested again on the next scroll to the end.
                if (isLoading) {
                    // For page 1 isLoading is still false, so page stays at 1.
                    page--;
                    isLoading = false;
                }
                Log.e(App.LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
            }
        };
        call.enqueue(callback);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity go through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
