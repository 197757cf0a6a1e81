/*
 * A text row from the custom_report layout that reports the tapped label in txt_2 back to its host
 * activity. The organ flag picks the host type. When it is true, ReportStatus gets the label and
 * category. When it is false, ReportCategories gets the label, and MapsActivity then opens with
 * category and title extras.
 */
package com.report.submission.model;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.report.submission.R;
import com.report.submission.activity.MapsActivity;
import com.report.submission.activity.ReportCategories;
import com.report.submission.activity.ReportStatus;

public class CustomReport extends LinearLayout {
    View view;
    public TextView txt_1,txt_2;
    /**
     * Defaults to false, so a row whose creator never sets it takes the ReportCategories and map
     * path.
     */
    public boolean organ;
    Activity activity;
    public int category;
    public CustomReport(@NonNull Activity context) {
        super(context);
        this.activity=context;
        init(context);
    }

    public CustomReport(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity=context;
        init(context);
    }

    public CustomReport(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity=context;
        init(context);
    }
    public void init(Activity context) {
        view = ((LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_report, this, true);
        txt_1 = view.findViewById(R.id.txt_1);
        txt_2 = view.findViewById(R.id.txt_2);
        txt_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches cast activity to a concrete class, so the row must be created by
                // the activity that matches organ, or the tap throws ClassCastException.
                if (organ){
                    ((ReportStatus)activity).SetItem(txt_2.getText().toString(),category);
                }else {
                    ((ReportCategories)activity).SetItem(txt_2.getText().toString());
                    // SetItem on the host runs first, so the label is recorded there before the
                    // map screen opens.
                    Intent i=new Intent(activity, MapsActivity.class);
                    i.putExtra("category",category);
                    i.putExtra("title",txt_2.getText().toString());
                    activity.startActivity(i);
                }
            }
        });
    }
}
