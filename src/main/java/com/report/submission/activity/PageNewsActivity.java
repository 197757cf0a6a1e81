/*
 * Shows one news article passed in through intent extras: the title, the content converted from
 * HTML to plain text, and a button that opens the article link in an app chosen by the system. The
 * stored background images are applied the same way as on the news list screen.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.report.submission.App;
import com.report.submission.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PageNewsActivity extends AppCompatActivity {
    ImageView img_bg_head, img_bg_body, img_back;
    TextView txt_title, txt_news;
    Button btn_news;
    SharedPreferences.Editor editor;
    SharedPreferences shared;

    String link, contant, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_news);

        btn_news = findViewById(R.id.btn_news);
        txt_news = findViewById(R.id.txt_news);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        txt_title = findViewById(R.id.txt_title);
        img_back = findViewById(R.id.img_back);
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();



        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each background is fetched only when a URL is stored, bypassing Glide's disk cache.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);
        }

        // Expects the extras "link", "contant" and "title"; the content is shown as plain text
        // after html2text removes its markup.
        Bundle bundle = getIntent().getExtras();
        link = bundle.getString("link");
        contant = bundle.getString("contant");
        title = bundle.getString("title");
        txt_news.setText(html2text(contant));
        txt_title.setText(title);

        btn_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system pick an app for the URI; if none can handle it,
                // startActivity throws ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                startActivity(i);
            }
        });
    }

    /**
     * Html.fromHtml parses the markup and toString keeps only its text.
     */
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
