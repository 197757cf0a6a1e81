/*
 * Builds the home screen from settings cached in the "Prefs" SharedPreferences, then fills the
 * live parts with three asynchronous Retrofit calls: news, weather and a counter. The callbacks
 * write into view fields bound in onCreate and stop the shared pull-to-refresh spinner. A user
 * counts as signed in unless user_token holds the literal string "null". Most tap handlers either
 * open their target screen or send the user to RegisterActivity with an "activity" code and an
 * error toast. The navigation drawer handles sign-in, sign-out, tracking, proposals and info
 * dialogs, and onResume re-reads the cached flags so later taps see changes saved elsewhere.
 */
package com.report.submission.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.navigation.NavigationView;
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.ToastMsg;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustomNews;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity is its own drawer listener, so onNavigationItemSelected below receives every drawer
 * tap. The view fields are bound once in onCreate and reused by the network callbacks and dialogs.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    TextView txt_fire, txt_sabt, txt_my_darkhast, txt_actions_taken, txt_title;
    TextView txt_date, txt_week, txt_temp, txt_description, txt_requests, txt_proposal, txt_news, txt_appreciation;
    TextView txt_main, txt_my_darkhast_1, txt_sabt_1,txt_counter;
    CardView card_requests;
    CardView card_my_darkhast_1, card_sabt_1, card_my_darkhast, card_sabt, card_proposal, card_fire, card_actions_taken,card_appreciation,card_counter;

    ImageView img_requests, img_darkhast, my_darkhast, img_darkhast_1, my_darkhast_1, img_actions_taken, img_bg_head,img_proposal;
    ImageView img_bg_body, img_fire, img_icon, img_news, img_menu,img_appreciation;

    LinearLayout linear_khabar;
    HorizontalScrollView scrollView;
    LinearLayout.LayoutParams layoutParams;
    DrawerLayout drawer_layout;

    /**
     * Both are opened on "Prefs" in onCreate and again in onResume. The editor is used only by the
     * sign-out branch of onNavigationItemSelected.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    /**
     * Category id for the fire button, read from "fire_report_id" with 0 when it is absent. It is
     * sent as the "category" extra whether the tap opens MapsActivity or RegisterActivity.
     */
    int fire_id = 0;
    /**
     * Holds the literal string "null" when nobody is signed in, because that is the default on
     * every read and the value sign-out writes. Every login check in this class compares against
     * that string.
     */
    String user_token;
    String title;
    String logo, description;
    /**
     * is_expert decides whether card_requests is shown. is_staff sends proposal taps to the
     * two-choice dialog instead of straight to the citizen screen.
     */
    boolean is_expert,is_staff;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The spinner starts before the three requests fired at the end of onCreate. Whichever
        // callback finishes first turns it off, so it can stop while the other two are still
        // pending.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Reloade repeats the same three requests, and each of their success and failure
                // paths clears the spinner again.
                Reloade();
            }
        });
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        // Missing string keys fall back to "null" here and to "" further down. The two sentinels
        // are checked separately, so a key must be tested against the default it was read with.
        user_token = shared.getString("user_token", "null");
        logo = shared.getString("logo", "null");
        title = shared.getString("home_head", "null");
        description = shared.getString("description", "null");
        is_expert = shared.getBoolean("is_expert", false);
        is_staff=shared.getBoolean("is_staff", false);
        drawer_layout = findViewById(R.id.drawer_layout);
        img_menu = findViewById(R.id.img_menu);
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(Gravity.START);
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu = navigationView.getMenu();
        // Exactly one of item_8 and item_9 is shown. item_8, handled below as sign-out, is for
        // signed-in users; item_9, which opens RegisterActivity, is for everyone else.
        if (user_token.equals("null")) {
            nav_Menu.findItem(R.id.item_8).setVisible(false);
            nav_Menu.findItem(R.id.item_9).setVisible(true);
        } else {
            nav_Menu.findItem(R.id.item_8).setVisible(true);
            nav_Menu.findItem(R.id.item_9).setVisible(false);
        }
        View header = navigationView.getHeaderView(0);
        // This local ImageView hides the String field logo for the rest of onCreate. That is why
        // the Glide call below reads the URL from prefs again instead of using the field.
        ImageView logo = header.findViewById(R.id.logo);
        TextView txt_name = header.findViewById(R.id.txt_name);
        // The drawer name is replaced only when a non-empty name is saved and the user is signed
        // in; otherwise the header keeps its layout text.
        if (!shared.getString("name_for_menu", "").equals("") && !user_token.equals("null"))
            txt_name.setText(shared.getString("name_for_menu", ""));
        if (!shared.getString("logo", "null").equals("null")) {
            // DiskCacheStrategy.NONE keeps the image out of Glide's disk cache. Every image this
            // class loads uses the same setting with App.context.
            Glide.with(App.context)
                    .load(shared.getString("logo", "null"))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(logo);
        }

        scrollView = findViewById(R.id.scrollView);


        card_requests = findViewById(R.id.card_requests);
        // The referred-requests card is visible only to experts. onResume repeats this check with
        // the re-read flag.
        if (is_expert)
            card_requests.setVisibility(View.VISIBLE);
        else
            card_requests.setVisibility(View.GONE);

        card_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go straight to the target screen. Others are sent to
                // RegisterActivity with an "activity" code and shown an error toast. Most handlers
                // below follow this shape, with the code varying by entry point.
                if (!user_token.equals("null")) {
                    Intent i = new Intent(MainActivity.this, RequestsReferredMe.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 7);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                }
            }
        });
        card_appreciation=findViewById(R.id.card_appreciation);
        // Same login gate as card_requests, leading to SabtDestinies, with code 6 when the user is
        // not signed in.
        card_appreciation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(MainActivity.this, SabtDestinies.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 6);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                }
            }
        });
        txt_title = findViewById(R.id.txt_title);
        txt_fire = findViewById(R.id.txt_fire);
        txt_sabt = findViewById(R.id.txt_sabt);
        linear_khabar = findViewById(R.id.linear_khabar);
        txt_my_darkhast = findViewById(R.id.txt_my_darkhast);
        txt_actions_taken = findViewById(R.id.txt_actions_taken);

        img_darkhast = findViewById(R.id.img_darkhast);
        my_darkhast = findViewById(R.id.my_darkhast);
        img_actions_taken = findViewById(R.id.img_actions_taken);

        card_sabt = findViewById(R.id.card_sabt);
        card_my_darkhast = findViewById(R.id.card_my_darkhast);
        card_actions_taken = findViewById(R.id.card_actions_taken);

        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);

        card_fire = findViewById(R.id.card_fire);
        card_proposal = findViewById(R.id.card_proposal);

        txt_week = findViewById(R.id.txt_week);
        txt_date = findViewById(R.id.txt_date);
        txt_description = findViewById(R.id.txt_description);
        txt_temp = findViewById(R.id.txt_temp);
        txt_main = findViewById(R.id.txt_main);
        img_icon = findViewById(R.id.img_icon);
        img_proposal=findViewById(R.id.img_proposal);
        txt_proposal=findViewById(R.id.txt_proposal);
        img_fire = findViewById(R.id.img_fire);

        img_requests = findViewById(R.id.img_requests);
        txt_requests = findViewById(R.id.txt_requests);

        img_appreciation=findViewById(R.id.img_appreciation);
        txt_appreciation=findViewById(R.id.txt_appreciation);

        txt_news = findViewById(R.id.txt_news);

        txt_sabt_1 = findViewById(R.id.txt_sabt_1);
        img_news = findViewById(R.id.img_news);
        img_darkhast_1 = findViewById(R.id.img_darkhast_1);
        card_sabt_1 = findViewById(R.id.card_sabt_1);

        txt_my_darkhast_1 = findViewById(R.id.txt_my_darkhast_1);
        card_my_darkhast_1 = findViewById(R.id.card_my_darkhast_1);
        my_darkhast_1 = findViewById(R.id.my_darkhast_1);
        card_counter=findViewById(R.id.card_counter);
        txt_counter=findViewById(R.id.txt_counter);
        // The "_1" cards repeat the labels of card_sabt and card_my_darkhast. Below they also
        // receive the same icons and colours and open the same screens.
        txt_sabt.setText(shared.getString("report_add_title", ""));
        txt_sabt_1.setText(shared.getString("report_add_title", ""));
        txt_my_darkhast.setText(shared.getString("report_me_title", ""));
        txt_my_darkhast_1.setText(shared.getString("report_me_title", ""));
        txt_actions_taken.setText(shared.getString("report_all_title", ""));

        txt_week.setText(shared.getString("week", ""));
        txt_date.setText(shared.getString("date", ""));

        txt_fire.setText(shared.getString("btn_fire", ""));
        fire_id = shared.getInt("fire_report_id", 0);

        // Both branches pass the same category and title extras, so RegisterActivity receives the
        // values MapsActivity would have. The title is taken from the label as it reads at tap
        // time.
        card_fire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(MainActivity.this, MapsActivity.class);
                    i.putExtra("category", fire_id);
                    i.putExtra("title", txt_fire.getText().toString());
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 9);
                    i.putExtra("category", fire_id);
                    i.putExtra("title", txt_fire.getText().toString());
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                }
            }
        });

        // Three outcomes: staff see the two-choice dialog in submit mode (my = false); other
        // signed-in users go straight to the citizen SubmitProposal; anonymous users go to
        // registration with code 5.
        card_proposal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")){
                    if (is_staff){
                        my=false;
                        show_peropsal();
                    }else {
                        Intent i = new Intent(MainActivity.this, SubmitProposal.class);
                        i.putExtra("type", "citizen");
                        i.putExtra("title", "ثبت پیشنهاد شهروندی");
                        startActivity(i);
                    }
                }else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 5);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                }

            }
        });

        String btn_fire_color = shared.getString("btn_fire_color", "");

        // The fire button is themed only when its colour is saved. In that case the icon URL is
        // loaded as stored, even if that value is empty.
        if (!btn_fire_color.equals("")) {
            Glide.with(App.context)
                    .load(shared.getString("btn_fire_icon", ""))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_fire);
            card_fire.setCardBackgroundColor(Color.parseColor(shared.getString("btn_fire_color", "")));
        }

        txt_proposal.setText(shared.getString("btn_suggest", ""));
        String btn_suggest_icon = shared.getString("btn_suggest_icon", "");
        // The suggestion, referred and destiny buttons are gated on their icon URL instead. Each
        // one's colour is then parsed from its own "_color" key.
        if (!btn_suggest_icon.equals("")) {
            Glide.with(App.context)
                    .load(btn_suggest_icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_proposal);
        card_proposal.setCardBackgroundColor(Color.parseColor(shared.getString("btn_suggest_color","")));
        }

        txt_requests.setText(shared.getString("btn_referred", ""));
        String btn_referred_icon = shared.getString("btn_referred_icon", "");
        if (!btn_referred_icon.equals("")){
            Glide.with(App.context)
                    .load(btn_referred_icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_requests);
            card_requests.setCardBackgroundColor(Color.parseColor(shared.getString("btn_referred_color","")));
        }

        txt_appreciation.setText(shared.getString("btn_destiny", ""));
        String btn_destiny_icon=shared.getString("btn_destiny_icon","");
        if (!btn_destiny_icon.equals("")){
            Glide.with(App.context)
                    .load(btn_destiny_icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_appreciation);
        card_appreciation.setCardBackgroundColor(Color.parseColor(shared.getString("btn_destiny_color","")));
        }


        // The news strip is gated on its colour. Its label text is also set only inside this
        // block, so without a saved colour txt_news keeps its layout text.
        String btn_news_color = shared.getString("btn_news_color", "");
        if (!btn_news_color.equals("")) {
            scrollView.setBackgroundColor(Color.parseColor(shared.getString("btn_news_color", "")));
            txt_news.setText(shared.getString("btn_news", ""));
            Glide.with(App.context)
                    .load(shared.getString("btn_news_icon", ""))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_news);
        }

        // One saved icon and colour are applied to both report-add cards, so the two stay
        // identical.
        String report_add_icon = shared.getString("report_add_icon", "");
        if (!report_add_icon.equals("")) {
            Glide.with(App.context).load(report_add_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_darkhast);
            card_sabt.setCardBackgroundColor(Color.parseColor(shared.getString("report_add_color", "")));
            Glide.with(App.context).load(report_add_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_darkhast_1);
            card_sabt_1.setCardBackgroundColor(Color.parseColor(shared.getString("report_add_color", "")));
        }

        String report_me_icon = shared.getString("report_me_icon", "");
        if (!report_me_icon.equals("")) {
            Glide.with(App.context).load(report_me_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(my_darkhast);
            card_my_darkhast.setCardBackgroundColor(Color.parseColor(shared.getString("report_me_color", "")));
            Glide.with(App.context).load(report_me_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(my_darkhast_1);
            card_my_darkhast_1.setCardBackgroundColor(Color.parseColor(shared.getString("report_me_color", "")));
        }

        String report_all_icon = shared.getString("report_all_icon", "");
        if (!report_all_icon.equals("")) {
            Glide.with(App.context).load(report_all_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_actions_taken);
            card_actions_taken.setCardBackgroundColor(Color.parseColor(shared.getString("report_all_color", "")));
        }

        // The header and body backgrounds are loaded independently, and each is skipped when its
        // URL is empty.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);
        }

        // The title changes only when "home_head" was saved, because it was read with the "null"
        // default.
        if (!title.equals("null"))
            txt_title.setText(title);

        // Both report-add cards open ReportCategories and pass registration code 1 when the user
        // is not signed in.
        card_sabt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(MainActivity.this, ReportCategories.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 1);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                }
            }
        });
        card_sabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(MainActivity.this, ReportCategories.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 1);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
                }
            }
        });

        // Both my-requests cards open RequestsActivity and pass code 2 when the user is not signed
        // in.
        card_my_darkhast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(MainActivity.this, RequestsActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 2);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای دسترسی به درخواست ها باید ثبت نام کنید");
                }
            }
        });
        card_my_darkhast_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user_token.equals("null")) {
                    Intent i = new Intent(MainActivity.this, RequestsActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 2);
                    startActivity(i);
                    new ToastMsg(App.context).toastIconError("برای دسترسی به درخواست ها باید ثبت نام کنید");
                }
            }
        });

        // This is the only card with no login check; it opens ActionsTakenActivity for everyone.
        card_actions_taken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, ActionsTakenActivity.class);
                startActivity(i);
            }
        });

        // The three calls are enqueued together and run independently, so the order in which their
        // callbacks fill the screen is not fixed.
        GetNews();
        GetWeather();
        GetCounter();
    }

    /**
     * Prefs are not re-read here, so the requests use whatever user_token the field holds, which
     * is last updated in onResume.
     */
    void Reloade(){
        GetNews();
        GetWeather();
        GetCounter();
    }
    /**
     * Sends only App.TOKEN. On status 10 it fills the description, temperature, main text and
     * icon. Any other status leaves the previous values in place but still stops the spinner.
     */
    public void GetWeather() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Register> call = apiInterface.get_weather(App.TOKEN);
        Callback<ServerData.Register> callback = new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                // Retrofit leaves body() null for non-2xx responses. Wrapping the response in an
                // HttpException sends those cases down the same failure path as network errors, so
                // one toast covers both.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    txt_description.setText(response.body().getDescription());
                    txt_temp.setText(response.body().getTemp());
                    txt_main.setText(response.body().getMain());
                    Glide.with(App.context)
                            .load(response.body().getIcon_url())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(img_icon);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                refreshLayout.setRefreshing(false);
            }
        };
        call.enqueue(callback);
    }


    public void GetCounter() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // user_token is sent as held, including the string "null" for a user who is not signed in.
        Call<ServerData.Register> call = apiInterface.counter(App.TOKEN,user_token);
        Callback<ServerData.Register> callback = new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    // Worked example: my_folder 3 shows the badge with "3"; 0 or a negative value
                    // hides it. The "" + prefix makes a String, because setText with a bare int
                    // would be treated as a resource id.
                    if (response.body().getMy_folder()>0){
                        card_counter.setVisibility(View.VISIBLE);
                      txt_counter.setText(""+response.body().getMy_folder());
                    }else {
                        card_counter.setVisibility(View.GONE);
                    }

                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                refreshLayout.setRefreshing(false);
            }
        };
        call.enqueue(callback);
    }

    /**
     * Parses tags and entities and drops the styling. For example, "<b>Hi</b> &amp; bye" becomes
     * "Hi & bye".
     */
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Uses the shared R.layout.dialog with its title from "home_btn1_title" and the caller's text
     * as the body. txt_true is hidden, leaving txt_false as the only button, which dismisses the
     * dialog.
     */
    public void show_dialog_help(String desc) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText(shared.getString("home_btn1_title",""));
        txt_description.setText(desc);
        TextView txt_true = dialog.findViewById(R.id.txt_true);
        txt_true.setVisibility(View.GONE);
        TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("متوجه شدم");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is 90% of the screen width. Multiplying before dividing keeps precision: 1079
        // * 90 / 100 = 971, while 1079 / 100 * 90 would give 900.
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Same layout and behaviour as show_dialog_help, but the title comes from "home_btn2_title"
     * and the close button has a different label.
     */
    public void show_dialog_about(String desc) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText(shared.getString("home_btn2_title",""));
        txt_description.setText(desc);
        TextView txt_true = dialog.findViewById(R.id.txt_true);
        txt_true.setVisibility(View.GONE);
        TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("بستن");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Tracking-code prompt. A non-empty code opens Trackrequests with the code and id 1 and closes
     * the dialog. An empty field only shows a toast and leaves the dialog open for another try.
     */
    public void show_dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edt_code = dialog.findViewById(R.id.edt_code);
        final LinearLayout txt_send_code = dialog.findViewById(R.id.txt_send_code);
        txt_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edt_code.getText().toString().equals("")) {
                    Intent i = new Intent(MainActivity.this, Trackrequests.class);
                    i.putExtra("code", edt_code.getText().toString());
                    i.putExtra("id", 1);
                    startActivity(i);
                    dialog.dismiss();
                } else {
                    new ToastMsg(App.context).toastIconError("کد پیگیری را وارد کنید");
                }
            }
        });

        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * The caller sets this immediately before show_peropsal: false from the proposal card (submit
     * screens), true from drawer item_3 (MySuggestions lists). The dialog buttons read it when
     * they are tapped.
     */
    boolean my = false;
    public void show_peropsal() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_peropsal);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The two buttons differ only in the "type" extra, "citizen" or "staff". Each button's
        // title depends on whether my selects the list or the submit screen.
        Button btn_shahr = dialog.findViewById(R.id.btn_shahr);
        btn_shahr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (my){
                    Intent i = new Intent(MainActivity.this, MySuggestions.class);
                    i.putExtra("type", "citizen");
                    i.putExtra("title", "پیشنهادات شهروندی");
                    startActivity(i);
                }else {
                    Intent i = new Intent(MainActivity.this, SubmitProposal.class);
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
            public void onClick(View v) {
                if (my){
                    Intent i = new Intent(MainActivity.this, MySuggestions.class);
                    i.putExtra("type", "staff");
                    i.putExtra("title", "پیشنهادات سازمانی");
                    startActivity(i);
                }else {
                    Intent i = new Intent(MainActivity.this, SubmitProposal.class);
                    i.putExtra("type", "staff");
                    i.putExtra("title", "ثبت پیشنهاد سازمانی");
                    startActivity(i);
                }

                dialog.dismiss();
            }
        });
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Requests articles with App.TOKEN, user_token and the argument 1. The callback rebuilds the
     * horizontal strip inside linear_khabar.
     */
    private void GetNews() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Request> call = apiInterface.articles(App.TOKEN, user_token, 1);
        Callback<ServerData.Request> callback = new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The spinner is cleared before the status check, so it also stops when the server
                // returns a non-10 status.
                refreshLayout.setRefreshing(false);
                // linear_khabar is filled anew with the articles in server order. The "see all"
                // item is always added last, after every article.
                if (response.body().getStatus() == 10) {

                    // Clearing first makes a pull-to-refresh replace the strip instead of
                    // appending a second copy of every article.
                    linear_khabar.removeAllViews();
                    for (int i = 0; i < response.body().getArticles().size(); i++) {
                        CustomNews customNews = new CustomNews(MainActivity.this);
                        customNews.txt_title.setText(response.body().getArticles().get(i).getTitle());
                        // The full content is kept on the view's contant field. The visible
                        // description uses getMinContent with its HTML stripped by html2text.
                        customNews.contant = response.body().getArticles().get(i).getContent();
                        customNews.txt_description.setText(html2text(response.body().getArticles().get(i).getMinContent()));
                        customNews.link = response.body().getArticles().get(i).getLink();
                        customNews.id = response.body().getArticles().get(i).getId();
                        Glide.with(App.context)
                                .load(response.body().getArticles().get(i).getImage())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(customNews.img_pic);
                        linear_khabar.addView(customNews);
                    }

                    // trailing item that only shows the "see all" part
                    CustomNews customNews = new CustomNews(MainActivity.this);
                    customNews.linear_news.setVisibility(View.GONE);
                    customNews.linear_see.setVisibility(View.VISIBLE);
                    linear_khabar.addView(customNews);
                    // The scroll back to the start is posted with a 300 ms delay on the main
                    // thread, where this callback already runs, so it happens after this callback
                    // has added all the children.
                    new Handler().postDelayed(() -> {
                        scrollView.setSmoothScrollingEnabled(true);
                        scrollView.smoothScrollTo(0, 0);
                    }, 300);

                } else {
                    // On any status other than 10 the strip is left unchanged and the server's
                    // message is shown as an error toast.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                // Failures are logged under App.LogName before the spinner is cleared and the
                // shared internet-error toast is shown.
                Log.e(App.LogName, t.toString());
                refreshLayout.setRefreshing(false);
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
            }
        };
        call.enqueue(callback);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes view inflation for this activity pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.item_1) {
            if (!user_token.equals("null")) {
                Intent i = new Intent(MainActivity.this, RequestsDestinies.class);
                startActivity(i);
            } else {
                Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                i.putExtra("activity", 8);
                startActivity(i);
                new ToastMsg(App.context).toastIconError("برای دسترسی به درخواست ها باید ثبت نام کنید");
            }
        } else if (id == R.id.item_2) {
            show_dialog();
        } else if (id == R.id.item_3) {
            // Mirrors the proposal card, except staff get the dialog in list mode (my = true) and
            // other signed-in users go straight to their citizen suggestions.
            if (!user_token.equals("null")) {
                if (is_staff){
                    my=true;
                    show_peropsal();
                }else {
                    Intent i = new Intent(MainActivity.this, MySuggestions.class);
                    i.putExtra("type", "citizen");
                    i.putExtra("title", "پیشنهادات شهروندی");
                    startActivity(i);
                }
            } else {
                Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                i.putExtra("activity", 3);
                startActivity(i);
                new ToastMsg(App.context).toastIconError("برای ثبت درخواست باید ثبت نام کنید");
            }
        } else if (id == R.id.item_4) {
            if (!user_token.equals("null")) {
                Intent i = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(i);
            } else {
                Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                i.putExtra("activity", 4);
                startActivity(i);
                new ToastMsg(App.context).toastIconError("برای دسترسی به پروفایل باید ثبت نام کنید");
            }
        } else if (id == R.id.item_5) {
            // Both info items take HTML descriptions saved in prefs and convert them to plain
            // text: item_5 shows the about dialog and item_7 the help dialog.
            show_dialog_about(html2text(shared.getString("home_btn2_descriptions","")));
        } else if (id == R.id.item_7) {
            show_dialog_help(html2text(shared.getString("home_btn1_descriptions","")));
        } else if (id == R.id.item_8) {
            // Sign-out stores the "null" sentinel. commit writes it synchronously before
            // SplashActivity starts and this activity finishes.
            editor.putString("user_token", "null");
            editor.commit();
            Intent i = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.item_9) {
            // Opens registration with code 3, the same code item_3 uses, and finishes this
            // activity.
            Intent i = new Intent(MainActivity.this, RegisterActivity.class);
            i.putExtra("activity", 3);
            startActivity(i);
            finish();
        }
        // Runs for every item, including the two branches that have just called finish().
        drawer_layout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        user_token = shared.getString("user_token", "null");
        logo = shared.getString("logo", "null");
        title = shared.getString("home_head", "null");
        description = shared.getString("description", "null");
        is_expert = shared.getBoolean("is_expert", false);
        is_staff=shared.getBoolean("is_staff", false);

        if (is_expert)
            card_requests.setVisibility(View.VISIBLE);
        else
            card_requests.setVisibility(View.GONE);
    }
}
