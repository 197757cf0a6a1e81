/*
 * Builds a row from the custom_check layout, holding a label and a checkbox, and passes each
 * checkbox tap to the host SubmitProposal's Check method along with this row's category. The
 * constructors store the activity and then call init, which inflates the layout into this view and
 * wires the listener. The creator fills txt_ch and sets category after construction.
 */
package com.report.submission.model;

import android.app.Activity;
import android.app.Service;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.report.submission.R;
import com.report.submission.activity.SubmitProposal;

public class CustomCheck extends LinearLayout {
    View view;
    public TextView txt_ch;
    public CheckBox checkbox;
    /**
     * Read when the tap happens, not in init, so a value set after construction is the one passed;
     * it stays 0 if never set.
     */
    public int category;
    Activity activity;
    public CustomCheck(@NonNull Activity context) {
        super(context);
        this.activity=context;
        init(context);
    }

    public CustomCheck(@NonNull Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.activity=context;
        init(context);
    }

    public CustomCheck(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity=context;
        init(context);
    }
    public void init(Activity context) {
        view = ((LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_check, this, true);
        txt_ch = view.findViewById(R.id.txt_ch);
        checkbox=view.findViewById(R.id.checkbox);
        // The listener casts activity to SubmitProposal, so this row must be created by that
        // activity or the first tap throws ClassCastException.
        checkbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SubmitProposal)activity).Check(category,checkbox);
            }
        });
    }
}
