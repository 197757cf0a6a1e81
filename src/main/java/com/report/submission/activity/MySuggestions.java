/*
 * Lists the user's submissions of one kind, set by the "type" extra, in a RecyclerView, loading
 * them from the server one page at a time. GetItems asks for the current page. A first page builds
 * a new ItemAdapter over array_item and attaches the scroll listener, and later pages append to
 * the same list and notify only the inserted range. page, isLoading and insertIndex are shared
 * between the scroll listener and the Retrofit callback, and Reloade resets all of them together
 * for a swipe refresh. The txt_sabt button leads to a submit screen, directly for non-staff users
 * or through a citizen-or-staff dialog for staff.
 */
package com.report.submission.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MySuggestions extends AppCompatActivity {
    RecyclerView recycler_view;
    ItemAdapter myAdapter;
    List<Item> array_item;
    Item item;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    ImageView img_bg_head, img_bg_body, img_back;
    /**
     * Pages count from 1, and GetItems treats page 1 as the start of a new list with a new
     * adapter.
     */
    int page = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * True while a later page is in flight, so scrolling cannot request the same page twice, and
     * after an empty later page (the end of the list) until Reloade.
     */
    boolean isLoading = false;
    /**
     * Holds the list size just before a later page is requested. The callback notifies the adapter
     * from this position.
     */
    int insertIndex;
    String type, user_token;
    TextView txt_title, txt_sabt, txt_no;
    CardView card_no_item;
    /**
     * Chooses what the dialog buttons in show_peropsal open: true opens another MySuggestions list
     * of the chosen type, false opens SubmitProposal.
     */
    boolean my = false;
    ProgressBar progressbar;
    SwipeRefreshLayout refreshLayout;
    /**
     * Read from prefs with a default of false, so a user with no saved flag takes the non-staff
     * path on txt_sabt.
     */
    boolean is_staff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_suggestions);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                Reloade();
            }
        });

        recycler_view = findViewById(R.id.recycler_view);
        progressbar = findViewById(R.id.progressbar);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        txt_title = findViewById(R.id.txt_title);
        img_back = findViewById(R.id.img_back);
        txt_sabt = findViewById(R.id.txt_sabt);
        txt_no = findViewById(R.id.txt_no);
        card_no_item = findViewById(R.id.card_no_item);

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token", "null");
        is_staff = shared.getBoolean("is_staff", false);
        // The empty-state card stays hidden until a first page comes back empty or a response has
        // an unhandled status.
        card_no_item.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        // The type is sent as the API filter, copied onto every Item, and decides nothing else
        // here.
        type = bundle.getString("type");
        String title = bundle.getString("title");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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

        txt_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Staff get my cleared first, so both dialog buttons open a submit screen.
                // Everyone else goes straight to a citizen proposal.
                if (is_staff) {
                    my = false;
                    show_peropsal();
                } else {
                    Intent i = new Intent(MySuggestions.this, SubmitProposal.class);
                    i.putExtra("type", "citizen");
                    i.putExtra("title", "ثبت پیشنهاد شهروندی");
                    startActivity(i);
                }
            }
        });

        txt_title.setText(title);

        array_item = new ArrayList<>();
        GetItems();
    }


    /**
     * Rereads the token in case it changed, then restarts paging from page 1 with a fresh list,
     * and the old adapter goes with the old list. The page-1 branch of GetItems then builds a new
     * adapter.
     */
    void Reloade() {
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token", "null");
        page = 1;
        isLoading = false;
        array_item = new ArrayList<>();
        // With no adapter, the old scroll listener sees 0 items and a first visible position of
        // -1. Since 0 - 0 <= -1 fails, it requests nothing while the new page 1 is in flight.
        recycler_view.setAdapter(null);
        GetItems();
    }

    public void show_peropsal() {
        final Dialog dialog = new Dialog(MySuggestions.this);
        // The no-title feature has to be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_peropsal);
        // A transparent window background lets the dialog layout's own shape show, not the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btn_shahr = dialog.findViewById(R.id.btn_shahr);
        btn_shahr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With my set, the button opens a fresh list screen of citizen items. Otherwise it
                // opens the citizen submit screen.
                if (my) {
                    Intent i = new Intent(MySuggestions.this, MySuggestions.class);
                    i.putExtra("type", "citizen");
                    i.putExtra("title", "پیشنهادات شهروندی");
                    startActivity(i);
                } else {
                    Intent i = new Intent(MySuggestions.this, SubmitProposal.class);
                    i.putExtra("type", "citizen");
                    i.putExtra("title", "ثبت پیشنهاد شهروندی");
                    startActivity(i);
                }
                dialog.dismiss();
            }
        });

        Button btn_karmand = dialog.findViewById(R.id.btn_karmand);
        btn_karmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (my) {
                    Intent i = new Intent(MySuggestions.this, MySuggestions.class);
                    i.putExtra("type", "staff");
                    i.putExtra("title", "پیشنهادات سازمانی");
                    startActivity(i);
                } else {
                    Intent i = new Intent(MySuggestions.this, SubmitProposal.class);
                    i.putExtra("type", "staff");
                    i.putExtra("title", "ثبت پیشنهاد سازمانی");
                    startActivity(i);
                }
                dialog.dismiss();
            }
        });

        // For example, a screen 1080 px wide gives a dialog 972 px wide, with the fraction
        // truncated by the cast.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void initScrollListener() {
        // Every page-1 response calls this again, including after each refresh. Clearing first
        // keeps one listener, since two would each bump page on the same scroll.
        recycler_view.clearOnScrollListeners();
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // RecyclerView also calls onScrolled with dx and dy of 0 after a layout. So a
                // first page short enough to fit on screen already triggers page 2 without the
                // user scrolling.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // The next page is requested once the last row is on screen. isLoading is set
                // after enqueue. This is safe because Retrofit delivers the callback on the main
                // thread later.
                if (!isLoading) {
                    // For example, with 20 rows, 5 on screen and the first visible at 15, 20 - 5 =
                    // 15 <= 15, so page 2 is requested.
                    if ((totalItemCount - visibleItemCount) <= firstVisibleItem) {
                        page = page + 1;
                        // With 20 rows already shown, insertIndex is 20, and a 10-row page is
                        // later announced as range (20, 10).
                        insertIndex = array_item.size();
                        GetItems();
                        isLoading = true;
                    }
                }
            }
        });
    }

    /**
     * Enqueues one suggest_me call for the current page and type with the app token and the user
     * token. The callback fills array_item and either builds the adapter (page 1) or notifies it
     * of the appended rows.
     */
    void GetItems() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Request> call = apiInterface.suggest_me(App.TOKEN, user_token, page, type);
        // A page asked for before a reload belongs to the old list, and its answer is dropped.
        final List<Item> list = array_item;
        Callback<ServerData.Request> callback = new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                if (list != array_item) {
                    return;
                }
                // A null body goes to onFailure. For a later page, that also winds page back so
                // the next scroll retries it.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The refresh spinner is stopped here for any handled body. onFailure stops it for
                // the other cases.
                refreshLayout.setRefreshing(false);
                if (response.body().getStatus() == 10) {
                    if (response.body().getReports().size() > 0) {
                        for (ServerData.DateRequest dateRequest : response.body().getReports()) {
                            item = new Item();
                            item.setActive(1);
                            item.setSubject(dateRequest.getSubject());
                            item.setDesc(dateRequest.getDesc());
                            item.setFiles(dateRequest.getFiles());
                            // Each report needs at least one category, because get(0) on an empty
                            // list throws IndexOutOfBoundsException.
                            item.setAddress(dateRequest.getCategory().get(0));
                            item.setStatus(dateRequest.getStatus());
                            item.setStatus_code(dateRequest.getStatus_code());
                            item.setColor(dateRequest.getColor());
                            item.setDesc_admin(dateRequest.getDesc_admin());
                            item.setType(type);
                            array_item.add(item);
                        }
                        // The scroll listener is attached only now, so no later page can be
                        // requested before a first page exists. Each first page also gets a new
                        // layout manager.
                        if (page == 1) {
                            card_no_item.setVisibility(View.GONE);
                            myAdapter = new ItemAdapter(MySuggestions.this, array_item);
                            recycler_view.setLayoutManager(new LinearLayoutManager(MySuggestions.this));
                            recycler_view.setAdapter(myAdapter);
                            initScrollListener();
                        } else {
                            // isLoading is cleared only after the new rows are announced, so the
                            // next page waits until this one is on screen.
                            myAdapter.notifyItemRangeInserted(insertIndex, array_item.size() - insertIndex);
                            isLoading = false;
                        }
                    } else if (response.body().getReports().isEmpty()) {
                        // An empty later page leaves isLoading true, which stops any further page
                        // requests until a refresh. Only an empty first page shows the "nothing
                        // submitted" card.
                        if (page == 1) {
                            card_no_item.setVisibility(View.VISIBLE);
                            txt_no.setText(response.body().getNot_save_report_desc());
                            txt_sabt.setText(response.body().getNot_save_report_btn());
                        }
                    }
                } else if (response.body().getStatus() == 1) {
                    // Status 1 opens RegisterActivity with extra "activity" = 3 and closes this
                    // list. The server's message is toasted afterwards.
                    Intent i = new Intent(MySuggestions.this, RegisterActivity.class);
                    i.putExtra("activity", 3);
                    startActivity(i);
                    finish();

                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    // Any other status shows the empty-state card, filled with the server's texts,
                    // next to the error toast.
                    card_no_item.setVisibility(View.VISIBLE);
                    txt_no.setText(response.body().getNot_save_report_desc());
                    txt_sabt.setText(response.body().getNot_save_report_btn());
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Hides the initial loading bar. In the null-body case, onFailure has already
                // hidden it.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                // A failed first page leaves page at 1 with no rows and no working scroll trigger,
                // so a swipe refresh is what retries it.
                Log.e(App.LogName, t.toString());
                refreshLayout.setRefreshing(false);
                // A later page that failed is requested again on the next scroll to the end.
                if (isLoading) {
                    page--;
                    isLoading = false;
                }
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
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
