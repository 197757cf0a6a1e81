/*
 * A news card from the custom_news layout whose tap opens either a single news page or the news
 * list, chosen by whether linear_news is visible. The caller fills the public views and the link
 * and contant strings. These are read only on tap, so they can be set or changed any time before
 * then. When linear_news is hidden, the tap opens NewsActivity with no extras.
 */
package com.report.submission.model;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.report.submission.R;
import com.report.submission.activity.NewsActivity;
import com.report.submission.activity.PageNewsActivity;

public class CustomNews extends LinearLayout {
    View view;
    public LinearLayout linear_news,linear_see;
    public TextView txt_title,txt_description;
    public ImageView img_pic;
    public CardView card_news;
    /**
     * Sent to PageNewsActivity under the keys link and contant; left null if the creator never
     * sets them.
     */
    public String link,contant;
    public int id;
    Activity activity;
    public CustomNews(@NonNull Activity context) {
        super(context);
        this.activity=context;
        init(context);
    }

    public CustomNews(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity=context;
        init(context);
    }

    public CustomNews(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity=context;
        init(context);
    }
    public void init(Activity context) {
        view = ((LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_news, this, true);
        card_news=view.findViewById(R.id.card_news);
        img_pic=view.findViewById(R.id.img_pic);
        txt_title=view.findViewById(R.id.txt_title);
        linear_news=view.findViewById(R.id.linear_news);
        linear_see=view.findViewById(R.id.linear_see);
        txt_description=view.findViewById(R.id.txt_description);
        card_news.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, so a caller switches a card between the two targets by
                // toggling linear_news; both INVISIBLE and GONE lead to NewsActivity.
                if (linear_news.getVisibility()==VISIBLE){
                    Intent i=new Intent(activity, PageNewsActivity.class);
                    i.putExtra("link",link);
                    i.putExtra("contant",contant);
                    // The title extra is the text shown at tap time, not a stored field.
                    i.putExtra("title",txt_title.getText().toString());
                    activity.startActivity(i);
                }
                else {
                    Intent i=new Intent(activity, NewsActivity.class);
                    activity.startActivity(i);
                }
            }
        });
    }
}
