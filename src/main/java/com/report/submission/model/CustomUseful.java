/*
 * A card from the custom_useful layout, with an icon and a title, that opens MapsActivity for its
 * category. On tap it first calls the host ReportCategories' SetItem with a fixed label. It then
 * sends the same category and title extras that CustomReport sends on its non-organ path.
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
import com.report.submission.activity.MapsActivity;
import com.report.submission.activity.ReportCategories;

public class CustomUseful extends LinearLayout {
    View view;
    public ImageView img_icon;
    public CardView card_view;
    public TextView txt_title;
    /**
     * Sent as the category extra; 0 unless the creator sets it.
     */
    public int category;

    Activity activity;
    public CustomUseful(@NonNull Activity context) {
        super(context);
        this.activity=context;
        init(context);
    }

    public CustomUseful(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity=context;
        init(context);
    }

    public CustomUseful(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity=context;
        init(context);
    }
    public void init(Activity context) {
        view = ((LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_useful, this, true);
        img_icon = view.findViewById(R.id.img_icon);
        card_view = view.findViewById(R.id.card_view);
        txt_title = view.findViewById(R.id.txt_title);
        card_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReportCategories)activity).SetItem("انتخاب دسته");
                // The title extra is the card's text at tap time; the host must be
                // ReportCategories, or the cast above throws before this point.
                Intent i=new Intent(activity,MapsActivity.class);
                i.putExtra("category",category);
                i.putExtra("title",txt_title.getText().toString());
                activity.startActivity(i);
            }
        });
    }
}
