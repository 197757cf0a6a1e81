/*
 * Shows the details of one submitted item, built entirely in onCreate from intent extras and
 * stored preferences. Subject, description, status text and admin description come from the
 * extras, and the status background comes from the "color" extra. A column of disabled checkboxes
 * is built from comma-separated category ids and names in preferences. The "type" extra picks the
 * citizen or staff lists, and the box matching "category" is ticked. Each attachment link becomes
 * a CustoomFile row whose icon depends on the file extension.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.model.CustomCheck;
import com.report.submission.model.CustoomFile;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class OfferDetails extends AppCompatActivity {

    ImageView img_back, img_bg_head, img_bg_body;
    LinearLayout linear_item, linear_files;
    TextView txt_subject, txt_description, txt_status, txt_desc_admin;
    CardView card_link, card_desc;

    SharedPreferences shared;
    SharedPreferences.Editor editor;
    List<String> link;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Parallel comma-separated lists read from preferences: the n-th id belongs to the n-th name.
     */
    String citi_name, citi_id, staff_name, staff_id;

    LinearLayout linear_ccheck;
    String desc_admin, color;
    int status_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();
        citi_name = shared.getString("citi_name", "");
        citi_id = shared.getString("citi_id", "");
        staff_name = shared.getString("staff_name", "");
        staff_id = shared.getString("staff_id", "");

        // The extras "type", "category", "desc_admin" and "color" are dereferenced or parsed
        // below, so the caller must supply them, and "category" must be an integer string.
        Bundle bundle = getIntent().getExtras();

        img_back = findViewById(R.id.img_back);
        linear_item = findViewById(R.id.linear_item);
        txt_subject = findViewById(R.id.txt_subject);
        txt_description = findViewById(R.id.txt_description);
        linear_files = findViewById(R.id.linear_files);
        txt_status = findViewById(R.id.txt_status);
        card_link = findViewById(R.id.card_link);
        txt_desc_admin = findViewById(R.id.txt_desc_admin);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        card_desc = findViewById(R.id.card_desc);
        linear_ccheck = findViewById(R.id.linear_ccheck);

        link = new ArrayList<>();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);
        }

        txt_subject.setText(bundle.getString("subject"));
        txt_description.setText(bundle.getString("description"));
        txt_status.setText(bundle.getString("status"));
        status_code = bundle.getInt("status_code");
        color = bundle.getString("color");
        desc_admin = bundle.getString("desc_admin");
        // Replaces the empty list made above with the list from the extras, which may be null; the
        // check further down covers both null and empty.
        link = bundle.getStringArrayList("link");
        String type = bundle.getString("type");
        int cat = Integer.parseInt(bundle.getString("category"));

        // Any type other than "citizen" uses the staff lists.
        if (type.equals("citizen")) {
            // With ids "4,7" and names "Road,Water", two checkboxes are built: Road with category
            // 4 and Water with 7. There must be at least as many ids as names, each an integer; an
            // empty preference splits into one empty entry, which parseInt rejects.
            String[] str_id = citi_id.split(",");
            String[] str_name = citi_name.split(",");

            for (int i = 0; i < str_name.length; i++) {
                CustomCheck customCheck = new CustomCheck(this);
                customCheck.category = Integer.parseInt(str_id[i]);
                customCheck.txt_ch.setText(str_name[i]);
                // Disabled so the boxes only display the chosen category and cannot be changed
                // here.
                customCheck.checkbox.setEnabled(false);
                if (Integer.parseInt(str_id[i]) == cat) {
                    customCheck.checkbox.setChecked(true);
                }
                linear_ccheck.addView(customCheck);
            }
        } else {
            String[] str_id = staff_id.split(",");
            String[] str_name = staff_name.split(",");

            for (int i = 0; i < str_name.length; i++) {
                CustomCheck customCheck = new CustomCheck(this);
                customCheck.category = Integer.parseInt(str_id[i]);
                customCheck.txt_ch.setText(str_name[i]);
                customCheck.checkbox.setEnabled(false);
                if (Integer.parseInt(str_id[i]) == cat) {
                    customCheck.checkbox.setChecked(true);
                }
                linear_ccheck.addView(customCheck);
            }
        }

        if (link == null || link.size() == 0) {
            card_link.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < link.size(); i++) {
                CustoomFile custoomFile = new CustoomFile(this);
                custoomFile.link = link.get(i);
                // Icons are chosen by case-sensitive substring tests in this order, so "clip.mp4"
                // gets the video icon and "photo.JPG" falls through to the download icon.
                if (link.get(i).contains(".jpg") || link.get(i).contains(".png")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_image_24);
                } else if (link.get(i).contains(".3GPP") || link.get(i).contains(".mp3")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else if (link.get(i).contains(".mp4")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_videocam_24);
                } else {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_cloud_download_24);
                }
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linear_files.addView(custoomFile);
            }
        }

        // The admin text is still set when empty; only its card is hidden.
        if (desc_admin.equals("")) {
            card_desc.setVisibility(View.GONE);
        }
        txt_desc_admin.setText(html2text(desc_admin));

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else.
        txt_status.setBackgroundColor(Color.parseColor(color));

    }

    /**
     * Converts HTML to plain text by parsing it with Html.fromHtml and keeping only the
     * characters.
     */
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies ViewPump's wrapper so its inflation interceptors see this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
