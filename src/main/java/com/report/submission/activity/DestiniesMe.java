/*
 * Shows one submitted item read-only. The subject, description, name, organ, status color and
 * admin note all come from the launching intent's extras, with no network call. The header and
 * body backgrounds are image URLs saved in the "Prefs" shared preferences.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.report.submission.App;
import com.report.submission.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class DestiniesMe extends AppCompatActivity {
    ImageView img_back;
    LinearLayout linear_item, linear_files;
    TextView txt_subject, txt_description, txt_status, txt_name, txt_desc_admin, txt_organ;
    ImageView img_bg_head, img_bg_body;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    String color;
    CardView card_desc;
    String desc_admin;
    private LinearLayout.LayoutParams layoutParams;
    int status_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destinies_me);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();

        // The extras bundle must be present and carry every key read below. getString returns null
        // for a missing key, and the "color" and "desc_admin" values are used without a null
        // check.
        Bundle bundle = getIntent().getExtras();

        img_back = findViewById(R.id.img_back);
        linear_item = findViewById(R.id.linear_item);
        txt_subject = findViewById(R.id.txt_subject);
        txt_description = findViewById(R.id.txt_description);
        linear_files = findViewById(R.id.linear_files);
        txt_status = findViewById(R.id.txt_status);
        txt_name = findViewById(R.id.txt_name);
        txt_desc_admin = findViewById(R.id.txt_desc_admin);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        card_desc = findViewById(R.id.card_desc);
        txt_organ = findViewById(R.id.txt_organ);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty string, which is also the default when the key is absent, skips the load and
        // keeps the layout's own image. DiskCacheStrategy.NONE keeps Glide from storing the image
        // on disk between openings.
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


        txt_subject.setText(bundle.getString("subject"));
        txt_description.setText(bundle.getString("description"));
        txt_name.setText(bundle.getString("name"));
        txt_organ.setText(bundle.getString("organ"));

        color = bundle.getString("color");
        desc_admin = bundle.getString("desc_admin");


        // An empty admin note hides its whole card. The text below is still set, but it stays out
        // of view.
        if (desc_admin.equals("")) {
            card_desc.setVisibility(View.GONE);
        }
        txt_desc_admin.setText(html2text(desc_admin));


        // The color must be a form Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or a
        // named color. Any other string makes it throw IllegalArgumentException.
        txt_status.setBackgroundColor(Color.parseColor(color));

    }

    /**
     * Parses the HTML and keeps only its plain text, so "<b>Done</b>" shows as "Done" and "&amp;"
     * becomes "&". The one-argument fromHtml is deprecated on newer APIs, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Wraps the base context so views this activity inflates pass through ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
