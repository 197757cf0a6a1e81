/*
 * Shows the user's own requests in a paged list loaded from the server with App.TOKEN, the stored
 * user token and a page number. GetItems() turns each report into an Item and appends it to
 * array_item. On page 1 it also builds the adapter and a scroll listener, and that listener asks
 * for the next page near the end of the list. The listener and the callback share page,
 * insertIndex and isLoading. A swipe runs Reloade(), which starts again from page 1 on a fresh
 * list. The submit button opens ReportCategories when a token is stored and RegisterActivity
 * otherwise.
 */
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class RequestsActivity extends AppCompatActivity {
    SwipeRefreshLayout refreshLayout ;
    RecyclerView recycler_view;
    TextView txt_no , txt_title , txt_sabt;
    CardView card_no_item ;
    ImageView img_back , img_bg_head , img_bg_body;
    String LogName = "Log" ;
    ItemAdapter myAdapter;
    Item item;
    /**
     * The page last requested; it is raised before each scroll request and lowered again if that
     * request fails.
     */
    int page = 1;
    /**
     * The literal string "null" stands for no stored token, both as the preference default and in
     * the submit check.
     */
    String user_token ;
    /**
     * The size of array_item before the pending page, so the adapter is told exactly which
     * positions are new.
     */
    int insertIndex;
    ProgressBar progressbar ;
    int visibleItemCount ,firstVisibleItem , totalItemCount;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    List<Item> array_item;
    /**
     * True while a later page is in flight; it stops onScrolled from requesting another page until
     * the pending one is handled.
     */
    boolean isLoading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
        refreshLayout= findViewById(R.id.refreshLayout);
        // Shows the swipe spinner and restarts the list from page 1; the callback turns the
        // spinner off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                Reloade();
            }
        });
        recycler_view = findViewById(R.id.recycler_view);
        card_no_item = findViewById(R.id.card_no_item);
        progressbar = findViewById(R.id.progressbar);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        txt_title = findViewById(R.id.txt_title);
        img_back = findViewById(R.id.img_back);
        txt_sabt = findViewById(R.id.txt_sabt);
        txt_no = findViewById(R.id.txt_no);
        shared = getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token","null");
        // The no-item card appears only once a response says there is nothing to show.
        card_no_item.setVisibility(View.GONE);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String bg_header = shared.getString("bg_header","");
        if (!bg_header.equals("")){
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);

        }

        String bg_body = shared.getString("bg_body","");
        if (!bg_body.equals("")){
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);

        }

        txt_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a stored token the user goes straight to the category picker. Otherwise the
                // user goes to registration with the extra "activity" set to 1, and an error toast
                // appears. In both cases this screen closes.
                if (!user_token.equals("null")){
                    Intent i = new Intent(RequestsActivity.this, ReportCategories.class);
                    startActivity(i);
                    finish();
                }else{
                    Intent i = new Intent(RequestsActivity.this, RegisterActivity.class);
                    i.putExtra("activity",1);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                    finish();
                }
            }
        });

        txt_title.setText(getString(R.string.my_darkhast));
        array_item = new ArrayList<>();
        // The first load, for page 1.
        GetItems();

    }

    /**
     * Reads the token again, since registering may have changed it. A fresh list and page 1 make
     * the callback build a new adapter instead of appending to the old rows; the old adapter goes
     * with the old list, and paging starts again.
     */
    void Reloade(){
        shared = getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token","null");
        page=1;
        isLoading=false;
        array_item = new ArrayList<>();
        recycler_view.setAdapter(null);
        GetItems();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Runs once per page-1 result; clearing the old listeners first keeps a reload from stacking a
     * second listener on the same RecyclerView.
     */
    private void initScrollListener() {
        recycler_view.clearOnScrollListeners();
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because the page-1 branch always installs a LinearLayoutManager
                // before it adds this listener.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Example: 10 items loaded, 5 on screen. At first visible 0, 10 - 5 = 5 > 0; at 5,
                // the last row is on screen and the next page is requested. isLoading blocks
                // further requests until that page returns.
                if (!isLoading && totalItemCount - visibleItemCount <= firstVisibleItem) {
                    // page and insertIndex are set before the call, so GetItems() sends the new
                    // page number and the callback knows where its rows begin.
                    page++;
                    insertIndex = array_item.size();
                    GetItems();
                    // Setting this after enqueuing works because Retrofit delivers the callback
                    // later on the main thread, after this handler returns.
                    isLoading = true;
                }
            }
        });
    }
    /**
     * Requests the current page for user_token. The callback appends the page's reports to
     * array_item, then either builds the adapter for page 1 or announces the inserted range for
     * later pages, and it branches on the response status.
     */
    void GetItems() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Request> call = apiInterface.report_me(App.TOKEN,user_token,page);
        // A page asked for before a reload belongs to the old list, and its answer is dropped.
        final List<Item> list = array_item;
        Callback<ServerData.Request> callback=new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                // Compared by identity, and before the null check: a reload replaces array_item,
                // so an older response is dropped even when its body is missing.
                if (list != array_item) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Stops the swipe spinner for any response that has a body, whatever its status.
                refreshLayout.setRefreshing(false);
                if (response.body().getStatus() == 10){
                    if (response.body().getReports().size() > 0){
                        // Each report's fields are copied one for one into a fresh Item; the item
                        // field only keeps the latest one.
                        for (ServerData.DateRequest items : response.body().getReports()) {
                            item = new Item();
                            item.setSubject(items.getSubject());
                            item.setDate1(items.getDate1());
                            item.setDate2(items.getDate2());
                            item.setDesc(items.getDesc());
                            item.setAddress(items.getAddress());
                            item.setLat(items.getLat());
                            item.setLng(items.getLng());
                            item.setFiles(items.getFiles());
                            item.setStatus(items.getStatus());
                            item.setStatus_code(items.getStatus_code());
                            item.setColor(items.getColor());
                            item.setDesc_admin(items.getDesc_admin());
                            item.setCode(items.getCode());
                            item.setCat_name(items.getCat_name());
                            array_item.add(item);

                        }
                        // Page 1 builds a new adapter over array_item itself, so later pages only
                        // need notifyItemRangeInserted, not a rebuild.
                        if (page == 1){
                            card_no_item.setVisibility(View.GONE);
                            myAdapter = new ItemAdapter(RequestsActivity.this,array_item);
                            recycler_view.setLayoutManager(new LinearLayoutManager(RequestsActivity.this));
                            recycler_view.setAdapter(myAdapter);
                            initScrollListener();
                        }else{
                            // Example: 10 rows are shown and page 2 brings 10 more, so insertIndex
                            // is 10 and positions 10 to 19 are announced.
                            myAdapter.notifyItemRangeInserted(insertIndex, array_item.size() - insertIndex);
                            // A later page that comes back empty leaves isLoading true: the list
                            // has ended, and scrolling requests no more pages until a refresh.
                            isLoading = false;
                        }
                    }else if (response.body().getReports().isEmpty()){
                        // An empty first page shows the card with the server's text and button
                        // label; the submit button keeps its click handler.
                        if (page == 1){
                            card_no_item.setVisibility(View.VISIBLE);
                            txt_no.setText(response.body().getNot_save_report_desc());
                            txt_sabt.setText(response.body().getNot_save_report_btn());
                        }

                    }
                }else if (response.body().getStatus() == 1){
                    Intent i = new Intent(RequestsActivity.this, RegisterActivity.class);
                    i.putExtra("activity",2);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else{
                    // Any other status shows the no-item card and the server's message, and any
                    // rows already listed stay in place.
                    card_no_item.setVisibility(View.VISIBLE);
                    txt_no.setText(response.body().getNot_save_report_desc());
                    txt_sabt.setText(response.body().getNot_save_report_btn());
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }


                // Runs for every response that has a body and passes the stale-list check.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                // Also reached when the body is missing, through onResponse.
                refreshLayout.setRefreshing(false);
                // A later page that failed is requested again on the next scroll to the end.
                if (isLoading) {
                    // Example: page 3 fails, page drops back to 2, and the next scroll to the end
                    // asks for page 3 again.
                    page--;
                    isLoading = false;
                }
                Log.e(LogName,t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
            }
        };
        call.enqueue(callback);
    }

}
