/*
 * Shows the server's report_referred list for the saved user token, one page at a time. onCreate
 * only wires the views, the background images and the title. The first load comes from onResume,
 * which calls Reloade each time the screen resumes, so the list always restarts at page 1 there.
 * Reloade, initScrollListener and the GetItems callback share page, insertIndex, isLoading and
 * array_item: page 1 with rows creates the adapter and paging listener, and each later page
 * appends rows and reports the inserted range. Every page with rows also saves the server's status
 * labels into preferences.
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

public class RequestsReferredMe extends AppCompatActivity {
    String LogName = "Log";
    RecyclerView recycler_view;
    List<Item> array_item;
    Item item;
    /**
     * Here the empty-state view is a TextView, and the server's description is written straight
     * into it.
     */
    TextView card_no_item;
    ProgressBar progressbar;
    ItemAdapter myAdapter;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    ImageView img_bg_head,img_back,img_bg_body;
    TextView txt_title;
    SwipeRefreshLayout refreshLayout;

    /**
     * This is the page GetItems asks for; it is raised before a later request and lowered again in
     * onFailure if that request fails.
     */
    int page = 1; //Default page number
    /**
     * Holds the size of array_item just before a later page is requested, so that page's rows
     * begin here; with 20 rows loaded, the next page starts at index 20.
     */
    int insertIndex;
    /**
     * True from when a later page is requested until that page arrives with rows, or fails. A later
     * page with no rows leaves it true, so no more pages are requested until Reloade.
     */
    boolean isLoading = false;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Read with the string "null" as its default, and reread by Reloade on every resume.
     */
    String user_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests_referred_me);

        refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                Reloade();
            }
        });

        recycler_view=findViewById(R.id.recycler_view);
        card_no_item=findViewById(R.id.card_no_item);
        progressbar=findViewById(R.id.progressbar);
        img_bg_head=findViewById(R.id.img_bg_head);
        img_bg_body=findViewById(R.id.img_bg_body);
        txt_title=findViewById(R.id.txt_title);
        img_back=findViewById(R.id.img_back);

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token=shared.getString("user_token","null");

        card_no_item.setVisibility(View.GONE);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // A background image is loaded only when a non-empty value was saved;
        // DiskCacheStrategy.NONE keeps Glide from storing a disk copy.
        String bg_header=shared.getString("bg_header","");
        if (!bg_header.equals("")){
            Glide
                    .with(App.context)
                    .load(bg_header)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_head);
        }

        String bg_body=shared.getString("bg_body","");
        if (!bg_body.equals("")){
            Glide
                    .with(App.context)
                    .load(bg_body)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_body);
        }


        txt_title.setText(getString(R.string.referred));

        // No request is made here; onResume runs after onCreate and starts the first load through
        // Reloade.
        array_item = new ArrayList<>();


    }

    /**
     * Rereads the token so a sign-in saved meanwhile is used, then restarts paging at page 1 with a
     * fresh list that the page-1 branch wraps in a new adapter; the old adapter goes with the old
     * list.
     */
    void Reloade(){

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token=shared.getString("user_token","null");

        page = 1;
        isLoading = false;
        array_item = new ArrayList<>();
        // Removing the adapter clears the previous rows from view at once, so a resume never shows
        // the old list under the new page 1.
        recycler_view.setAdapter(null);

        GetItems();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Clearing first keeps a single listener, because every page-1 load with rows, including each
     * reload on resume, calls this again.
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
                // before this listener is added.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (!isLoading) {
                    // With 20 rows and 6 on screen, the next page is requested from first visible
                    // 14 on (20 - 6 = 14 <= 14), when the last row is on screen.
                    if ((totalItemCount - visibleItemCount) <= firstVisibleItem) {

                        // The page is raised and insertIndex saved before the request, so the
                        // callback asks for the next page and knows where its rows start.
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
     * Fetches the current page with report_referred for user_token. Status 10 with rows builds
     * Items that carry codes, dates, id, location, files and status fields, saves the status
     * labels, and then either creates the adapter (page 1) or reports the inserted range. Status 1
     * sends the user to RegisterActivity with extra activity 7. Any other status shows the empty
     * text and a toast.
     */
    void GetItems(){

        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Request> call = apiInterface.report_referred(App.TOKEN,user_token,page);
        // A page asked for before a reload belongs to the old list, and its answer is dropped.
        final List<Item> list = array_item;
        call.enqueue(new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                if (list != array_item) {
                    return;
                }
                // Retrofit gives no body for an HTTP error status, so such an answer takes the
                // failure path with its page rollback and error toast.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Stale answers return before this line, so the spinner stops only for the request
                // made for the current list.
                refreshLayout.setRefreshing(false);
                if(response.body().getStatus()==10)
                {
                    if (response.body().getReports().size()>0){
                        for (ServerData.DateRequest model:response.body().getReports()){

                            item = new Item();
                            item.setActive(3);
                            item.setCode(model.getCode());
                            item.setDate1(model.getDate1());
                            item.setDate2(model.getDate2());
                            item.setId(model.getId());
                            item.setSubject(model.getSubject());
                            item.setDesc(model.getDesc());
                            item.setAddress(model.getAddress());

                            item.setLat(model.getLat());
                            item.setLng(model.getLng());
                            item.setFiles(model.getFiles());

                            item.setStatus(model.getStatus());
                            item.setStatus_code(model.getStatus_code());
                            item.setColor(model.getColor());
                            item.setDesc_admin(model.getDesc_admin());
                            array_item.add(item);

                        }

                        //shared pref
                        editor.putString("str_1", response.body().getStatuses().getStr_1());
                        editor.putString("str_2", response.body().getStatuses().getStr_2());
                        editor.putString("str_3", response.body().getStatuses().getStr_3());
                        editor.putString("str_4", response.body().getStatuses().getStr_4());
                        editor.putString("str_5", response.body().getStatuses().getStr_5());
                        editor.putString("str_10", response.body().getStatuses().getStr_10());
                        // commit writes synchronously, so the labels are stored before the adapter
                        // is built or notified below; each page with rows overwrites them.
                        editor.commit();

                        if (page == 1){
                            card_no_item.setVisibility(View.GONE);
                            myAdapter = new ItemAdapter(RequestsReferredMe.this, array_item);
                            recycler_view.setLayoutManager(new LinearLayoutManager(RequestsReferredMe.this));
                            recycler_view.setAdapter(myAdapter);
                            initScrollListener();
                        }else {
                            //If not first page
                            myAdapter.notifyItemRangeInserted(insertIndex, array_item.size() - insertIndex);
                            isLoading=false;
                        }


                    }else if (response.body().getReports().isEmpty() && page == 1){
                        card_no_item.setText(response.body().getNot_save_report_desc());
                        card_no_item.setVisibility(View.VISIBLE);
                    }
                }else if(response.body().getStatus()==1){
                    // Status 1 opens RegisterActivity with extra activity 7, finishes this screen
                    // and shows the server's message.
                    Intent i=new Intent(RequestsReferredMe.this,RegisterActivity.class);
                    i.putExtra("activity",7);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }else {
                    // Any status other than 10 or 1 fills the empty text from the server and shows
                    // its message as an error toast.
                    card_no_item.setText(response.body().getNot_save_report_desc());
                    card_no_item.setVisibility(View.VISIBLE);
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Runs for every answer that gets past the stale and missing-body checks, whatever
                // its status.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                // A later page that failed is requested again on the next scroll to the end.
                if (isLoading) {
                    page--;
                    isLoading = false;
                }
                // A failed page 1 leaves page at 1 and no adapter; leaving and returning to the
                // screen, or pulling to refresh, asks again.
                Log.e(LogName,t.toString());
                refreshLayout.setRefreshing(false);
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
         // This is the only place the list is first loaded, and it runs again on every return from
         // another screen, such as RegisterActivity, with the token reread inside Reloade.
         Reloade();
    }
}
