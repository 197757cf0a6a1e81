/*
 * Builds a report-category picker from one server request. The response fills the title and
 * description, adds a CustomReport row to linear_report for each category and for each of its
 * children, and spreads the useful items over three columns. Every row is also kept in
 * array_category, which Check() walks on each edit of the search box to show only the matching
 * child rows. The header and body backgrounds come from the "bg_header" and "bg_body" preferences
 * when they are set. The category panel stays hidden unless the response holds at least one
 * category.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.report.submission.model.CustomReport;
import com.report.submission.model.CustomUseful;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReportCategories extends AppCompatActivity {
    ImageView img_back , img_bg_body , img_bg_head , img_arrow;
    ProgressBar progressbar ;
    TextView txt_title , txt_desc , txt_item , txt_useful ;
    EditText edt_search ;
    LinearLayout linear_report , linear_cat , linear_search , linear_useful_1 , linear_useful_2 ,
            linear_useful_3 , linear_show_cat;
    /**
     * Holds every CustomReport added to linear_report, parents and children, in server order;
     * Check() reaches each row's txt_1 and txt_2 through it.
     */
    List<CustomReport> array_category ;
    /**
     * The column for the next useful item, always 0, 1 or 2; it is not reset between responses.
     */
    int count = 0 ;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_categories);
        shared = getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        editor = shared.edit();
        img_back = findViewById(R.id.img_back);
        progressbar = findViewById(R.id.progressbar);
        linear_report = findViewById(R.id.linear_report);
        img_bg_body = findViewById(R.id.img_bg_body);
        img_bg_head = findViewById(R.id.img_bg_head);
        txt_title = findViewById(R.id.txt_title);
        txt_desc = findViewById(R.id.txt_desc);
        linear_cat = findViewById(R.id.linear_cat);
        txt_item = findViewById(R.id.txt_item);
        img_arrow = findViewById(R.id.img_arrow);
        edt_search = findViewById(R.id.edt_search);
        txt_useful = findViewById(R.id.txt_useful);
        linear_useful_1 = findViewById(R.id.linear_useful_1);
        linear_useful_2 = findViewById(R.id.linear_useful_2);
        linear_useful_3 = findViewById(R.id.linear_useful_3);
        linear_show_cat = findViewById(R.id.linear_show_cat);
        linear_search = findViewById(R.id.linear_search);
        // Hidden until a response carries at least one category, so a failed load or an empty list
        // leaves it hidden.
        linear_show_cat.setVisibility(View.GONE);

        // An empty value, which is also the default when the key is missing, skips the load and
        // leaves img_bg_head as inflated.
        String bg_header = shared.getString("bg_header","");
        if (!bg_header.equals("")){
            // DiskCacheStrategy.NONE keeps the image out of Glide's disk cache, so the image is
            // fetched again rather than read from disk.
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);

        }
        String bg_body = shared.getString("bg_body","");
        if (!bg_body.equals("")){
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);

        }
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the category header toggles the search panel; a 180-degree X rotation flips the
        // arrow while the panel is open, and 0 restores it.
        linear_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linear_search.getVisibility() == View.VISIBLE){
                    img_arrow.setRotationX(0f);
                    linear_search.setVisibility(View.GONE);
                }else{
                    img_arrow.setRotationX(180f);
                    linear_search.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each edit reruns Check() over all rows once the text has changed.
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Check();
            }
        });
        // Created before GetReport(), so both the search watcher and the callback find a list even
        // if text is typed before the response arrives.
        array_category = new ArrayList<>();

        GetReport();

    }

    /**
     * Filters rows by the search text. Non-empty text hides every txt_1 and shows a txt_2 only if
     * its text contains the query, which is case-sensitive. An empty box shows both labels on
     * every row again. Example: the query "ab" keeps a child named "tab" and hides one named "Ab".
     */
    void Check(){
        if (edt_search.getText().length() > 0){
            for ( int i=0;i< array_category.size() ; i++){
                if (array_category.get(i).txt_2.getText().toString().contains(edt_search.getText().toString())){
                    array_category.get(i).txt_2.setVisibility(View.VISIBLE);
                }else{
                    array_category.get(i).txt_2.setVisibility(View.GONE);
                }
                array_category.get(i).txt_1.setVisibility(View.GONE);
            }
        }else{
            for ( int i=0;i< array_category.size() ; i++){
                array_category.get(i).txt_1.setVisibility(View.VISIBLE);
                array_category.get(i).txt_2.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Puts the chosen text into the header and collapses the search panel, resetting the arrow the
     * same way a second tap on linear_cat does.
     */
    public void SetItem(String txt){
        txt_item.setText(txt);
        img_arrow.setRotationX(0f);
        linear_search.setVisibility(View.GONE);
    }

    /**
     * Fetches the category tree once with App.TOKEN; the request runs asynchronously, and the
     * callback builds all the rows.
     */
    private void GetReport() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Category> call = apiInterface.get_categories(App.TOKEN);
        Callback<ServerData.Category> callback=new Callback<ServerData.Category>() {
            @Override
            public void onResponse(Call<ServerData.Category> call, Response<ServerData.Category> response) {
                // A missing body is passed to onFailure so it gets the same log, toast and spinner
                // handling as a network error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only status 10 builds the screen; any other status just hides the progress bar
                // below.
                if (response.body().getStatus() == 10){
                    txt_title.setText(response.body().getTitle());
                    txt_desc.setText(response.body().getDesc());
                    if (response.body().getCategories().size() > 0){
                        linear_show_cat.setVisibility(View.VISIBLE);
                        for (int i=0 ; i<response.body().getCategories().size() ; i++){
                            // Parent row: only txt_1 is set, and category holds the parent's id.
                            CustomReport report = new CustomReport(ReportCategories.this);
                            report.category = response.body().getCategories().get(i).getId();
                            report.txt_1.setText(response.body().getCategories().get(i).getName());
                            report.txt_1.setVisibility(View.VISIBLE);
                            array_category.add(report);
                            linear_report.addView(report);
                            // Each child follows its parent directly in both linear_report and
                            // array_category, giving the order parent, its children, then the next
                            // parent.
                            if (response.body().getCategories().get(i).getChildes().size() > 0){
                                for (int j=0 ; j<response.body().getCategories().get(i).getChildes().size() ; j++){
                                    // Child row: only txt_2 is set, and that is the label Check()
                                    // matches against.
                                    CustomReport report2 = new CustomReport(ReportCategories.this);
                                    report2.category = response.body().getCategories().get(i).getChildes().get(j).getId();
                                    report2.txt_2.setText(response.body().getCategories().get(i).getChildes().get(j).getName());
                                    report2.txt_2.setVisibility(View.VISIBLE);
                                    array_category.add(report2);
                                    linear_report.addView(report2);
                                }
                            }
                        }
                    }

                    // The useful-items caption is set only when at least one item exists.
                    if (response.body().getUseful().size() > 0){
                        txt_useful.setText(response.body().getUseful_desc());
                        for (int z=0 ; z<response.body().getUseful().size() ; z++){
                            CustomUseful useful = new CustomUseful(ReportCategories.this);
                            useful.category = response.body().getUseful().get(z).getId();
                            useful.txt_title.setText(response.body().getUseful().get(z).getName());
                            // The icon loads asynchronously into the item's image, again skipping
                            // Glide's disk cache.
                            Glide.with(App.context).load(response.body().getUseful().get(z).getIcon()).diskCacheStrategy(DiskCacheStrategy.NONE).into(useful.img_icon);
                            // distribute the items over the three columns in turn
                            if (count == 0){
                                // Example: five items, with count starting at 0, go to columns 1,
                                // 2, 3, 1, 2, which leaves count at 2.
                                linear_useful_1.addView(useful);
                                count = 1;
                            }else if (count == 1){
                                linear_useful_2.addView(useful);
                                count = 2;
                            }else if (count == 2){
                                linear_useful_3.addView(useful);
                                count = 0;
                            }
                        }

                    }


                }
                // Reached for every body that is present, whatever its status.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ServerData.Category> call, Throwable t) {
                // On network failure or an HTTP error, nothing is added to the screen. The error is
                // logged, a toast is shown and the spinner stops.
                Log.e(App.LogName,t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
            }
        };
        call.enqueue(callback);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
