/*
 * Shows long toasts whose view is a plain TextView with a built-in Android icon drawn to the left
 * of the text.
 */
package com.report.submission;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A long toast with a success or an error icon beside the message.
 */
public class ToastMsg {

    Context context;

    public ToastMsg(Context context) {
        this.context = context;
    }

    public void toastIconSuccess(String msg) {
        show(msg, android.R.drawable.checkbox_on_background);
    }

    public void toastIconError(String msg) {
        show(msg, android.R.drawable.ic_dialog_alert);
    }

    /**
     * The message is set twice, on the toast by makeText and on the TextView that setView puts in
     * its place, which is what appears; the 16 is the pixel gap between icon and text.
     */
    void show(String msg, int icon) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setCompoundDrawablePadding(16);
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        toast.setView(text);
        toast.show();
    }
}
