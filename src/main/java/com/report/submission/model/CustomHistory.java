/*
 * Inflates the custom_history layout into this LinearLayout and exposes its six text views as
 * public fields for the caller to fill; it holds no data of its own and handles no taps.
 */
package com.report.submission.model;

import android.app.Activity;
import android.app.Service;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.report.submission.R;

public class CustomHistory extends LinearLayout {
    View view;
    public  TextView txt_date,txt_time,txt_desc,txt_name,txt_admin_desc,txt_other_desc;
    Activity activity;
    public CustomHistory(@NonNull Activity context) {
        super(context);
        this.activity=context;
        init(context);
    }

    public CustomHistory(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomHistory(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * With attachToRoot true, inflate returns this view itself, so each findViewById below
     * searches the children just added to it.
     */
    public void init(Activity context) {
        view = ((LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_history, this, true);
        txt_date = view.findViewById(R.id.txt_date);
        txt_time = view.findViewById(R.id.txt_time);
        txt_desc=view.findViewById(R.id.txt_desc);
        txt_name=view.findViewById(R.id.txt_name);
        txt_admin_desc=view.findViewById(R.id.txt_admin_desc);
        txt_other_desc=view.findViewById(R.id.txt_other_desc);

    }
}
