/*
 * Shows the server's destiny_me list for the saved user token, one page at a time. onCreate wires
 * the views, loads optional background images from saved preferences and fetches page 1 through
 * GetItems. A pull to refresh goes through Reloade, which starts again at page 1 with a new list.
 * Once page 1 arrives with rows, initScrollListener asks for the next page whenever the last row
 * comes on screen. The fields page, insertIndex, isLoading and array_item are shared by these
 * methods and by the network callback, which appends rows to array_item and tells the adapter what
 * was inserted.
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

import androidx.annotation.NonNull;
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

public class RequestsDestinies extends AppCompatActivity {
    String LogName = "Log";
    RecyclerView recycler_view;
    List<Item> array_item;
    Item item;
    CardView card_no_item;
    ProgressBar progressbar;
    ItemAdapter myAdapter;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    ImageView img_bg_head, img_back, img_bg_body;
    TextView txt_title;
    SwipeRefreshLayout refreshLayout;
    TextView txt_sabt;
    TextView txt_no;


    /**
     * This is the page GetItems asks for; the scroll listener raises it before a later request,
     * and onFailure lowers it again if that request fails.
     */
    int page = 1; //Default page number
    /**
     * Holds the size of array_item just before a later page is requested, so that page's rows
     * start here; with 20 rows loaded, the next page's rows begin at index 20.
     */
    int insertIndex;
    /**
     * True from when a later page is requested until that page arrives with rows, or fails; while
     * it is set, scrolling requests nothing. A later page with no rows leaves it true, so paging
     * stops there until Reloade.
     */
    boolean isLoading = false;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Read with the string "null" as its default, which the code treats as no saved token.
     */
    String user_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests_destinies);

        refreshLayout = findViewById(R.id.refreshLayout);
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

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token", "null");

        card_no_item.setVisibility(View.GONE);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // A background image is loaded only when a non-empty value was saved; with
        // DiskCacheStrategy.NONE Glide keeps no disk copy, so each load reads from the source.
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

        // With a token the user goes to SabtDestinies; without one, to RegisterActivity with extra
        // activity 6 and an error toast. Both paths finish this screen, so Back does not return to
        // it.
        txt_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(RequestsDestinies.this, SabtDestinies.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(RequestsDestinies.this, RegisterActivity.class);
                    i.putExtra("activity", 6);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                    finish();
                }
            }
        });


        txt_title.setText(getString(R.string.my_appreciation));
        // The recycler gets no adapter here; only a page 1 that arrives with rows creates one, so
        // until then nothing is listed.
        array_item = new ArrayList<>();

        GetItems();

    }

    /**
     * Pull-to-refresh path: rereads the token so a sign-in saved meanwhile is used, then restarts
     * paging at page 1 with a fresh list that the page-1 branch wraps in a new adapter; the old
     * adapter goes with the old list.
     */
    void Reloade() {

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token", "null");

        page = 1;
        isLoading = false;
        array_item = new ArrayList<>();
        // Removing the adapter clears the old rows from view at once, before the new page 1
        // arrives.
        recycler_view.setAdapter(null);

        GetItems();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Clearing first keeps a single listener, because every page-1 load with rows calls this
     * again.
     */
    private void initScrollListener() {
        recycler_view.clearOnScrollListeners();
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because the page-1 branch always sets a LinearLayoutManager
                // before installing this listener.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (!isLoading) {
                    // With 20 rows and 6 on screen, the next page is requested from first visible
                    // 14 on (20 - 6 = 14 <= 14), when the last row is on screen.
                    if ((totalItemCount - visibleItemCount) <= firstVisibleItem) {

                        // The page is raised and insertIndex saved before the request, so the
                        // callback asks for the right page and knows where its rows begin.
                        page++;
                        insertIndex = array_item.size();

                        GetItems();

                        // Set after the call so that scroll events arriving before the answer
                        // request nothing more; the callback clears it.
                        isLoading = true;
                    }
                }

            }
        });
    }

    /**
     * Asks for the current page for user_token and handles the answer in the callback. Status 10
     * with rows appends to the list captured below: page 1 builds the adapter, layout manager and
     * paging listener, and later pages report the inserted range. Status 1 sends the user to
     * RegisterActivity with extra activity 8. Any other status shows the empty card with the
     * server's text and a toast.
     */
    void GetItems() {

        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Request> call = apiInterface.destiny_me(App.TOKEN, user_token, page);
        // A page asked for before a reload belongs to the old list, and its answer is dropped.
        final List<Item> list = array_item;
        call.enqueue(new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                if (list != array_item) {
                    return;
                }
                // Retrofit gives no body for an HTTP error status, so such an answer goes through
                // onFailure and gets the page rollback and error toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Stale answers return earlier, so the spinner keeps turning until the current
                // request is answered.
                refreshLayout.setRefreshing(false);
                if (response.body().getStatus() == 10) {
                    if (response.body().getReports().size() > 0) {
                        for (ServerData.DateRequest model : response.body().getReports()) {

                            item = new Item();
                            item.setActive(2);
                            item.setSubject(model.getSubject());
                            item.setDesc(model.getDesc());
                            item.setAddress(model.getOrgan());
                            item.setStatus(model.getStatus());
                            item.setColor(model.getColor());
                            item.setDesc_admin(model.getDesc_admin());
                            array_item.add(item);
                        }


                        // A later page only reports its range; with 20 rows before and 10 added,
                        // myAdapter is told of 10 rows inserted at 20.
                        if (page == 1) {
                            card_no_item.setVisibility(View.GONE);
                            myAdapter = new ItemAdapter(RequestsDestinies.this, array_item);
                            recycler_view.setLayoutManager(new LinearLayoutManager(RequestsDestinies.this));
                            recycler_view.setAdapter(myAdapter);
                            initScrollListener();

                        } else {
                            //If not first page
                            myAdapter.notifyItemRangeInserted(insertIndex, array_item.size() - insertIndex);
                            isLoading = false;
                        }


                    } else if (response.body().getReports().isEmpty() && page == 1) {
                        card_no_item.setVisibility(View.VISIBLE);
                        txt_no.setText(response.body().getNot_save_report_desc());
                        txt_sabt.setText(response.body().getNot_save_report_btn());
                    }
                } else if (response.body().getStatus() == 1) {
                    Intent i = new Intent(RequestsDestinies.this, RegisterActivity.class);
                    i.putExtra("activity", 8);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    // Any status other than 10 or 1 shows the empty card filled with the server's
                    // texts, plus its message as an error toast.
                    card_no_item.setVisibility(View.VISIBLE);
                    txt_no.setText(response.body().getNot_save_report_desc());
                    txt_sabt.setText(response.body().getNot_save_report_btn());
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Runs for every answer handled above, whatever its status.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                // A later page that failed is requested again on the next scroll to the end.
                if (isLoading) {
                    page--;
                    isLoading = false;
                }
                // A failed page 1 leaves page at 1 and no adapter, so only a pull to refresh asks
                // again.
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
            }
        });

    }

}
