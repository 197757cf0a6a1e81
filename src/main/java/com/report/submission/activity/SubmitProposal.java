/*
 * Builds one proposal from subject, description, a single ticked category and optional
 * attachments, then sends it in two stages. The stored id and name lists that become check rows,
 * and the type sent to the server, both follow type from the extras. On send a code of clock
 * digits plus a random number is made; SendFile uploads each part in turn under it, with count as
 * the index, and Sabt calls save last. Rows call back into Check, which keeps category pointing at
 * the one ticked row or at null.
 */
package com.report.submission.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileChooser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.ToastMsg;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustomCheck;
import com.report.submission.model.CustoomFile;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Proposal form: subject, description, one category from the stored citizen or staff lists and
 * attached files. The files go up under the proposal's code before suggest/save stores it.
 */
public class SubmitProposal extends AppCompatActivity {
    /**
     * Matches the file chooser's result in onActivityResult.
     */
    private static final int PICK_FILE_REQUEST = 2;
    SharedPreferences shared;
    ImageView img_back, img_bg_head, img_bg_body;
    TextView txt_title;
    EditText edt_subject, edt_description;
    LinearLayout linear_ccheck, linear_files, linear_send;
    FloatingActionButton flo_file;
    ProgressBar progressbar;
    ProgressDialog dialog;
    /**
     * type picks the stored lists and is sent to save; code is made anew for each send.
     */
    String user_token, type, code;
    // The chosen category id; null while no box is checked.
    Integer category;
    /**
     * Accumulates the chooser's Uris across picks; every entry is uploaded on send.
     */
    ArrayList<Uri> selectedFiles;
    /**
     * Parts built at send time from selectedFiles, in order; count indexes the one being uploaded.
     */
    List<MultipartBody.Part> file;
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_proposal);

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        // A missing token becomes the text "null" and is sent as is to save.
        user_token = shared.getString("user_token", "null");

        img_back = findViewById(R.id.img_back);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        txt_title = findViewById(R.id.txt_title);
        edt_subject = findViewById(R.id.edt_subject);
        edt_description = findViewById(R.id.edt_description);
        linear_ccheck = findViewById(R.id.linear_ccheck);
        linear_files = findViewById(R.id.linear_files);
        linear_send = findViewById(R.id.linear_send);
        flo_file = findViewById(R.id.flo_file);
        progressbar = findViewById(R.id.progressbar);
        selectedFiles = new ArrayList<>();

        // SplashActivity opens this screen after a sign-in without extras: the citizen form.
        type = "citizen";
        String title = "ثبت پیشنهاد شهروندی";
        Bundle bundle = getIntent().getExtras();
        // Any extras bundle replaces both defaults with its type and title strings.
        if (bundle != null) {
            type = bundle.getString("type");
            title = bundle.getString("title");
        }
        txt_title.setText(title);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Background images: empty means none set; Glide loads them with the disk cache off, so
        // they are fetched on each opening.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);
        }

        // Ids and names are parallel comma-separated lists, split as OfferDetails splits them.
        String[] str_id = (type.equals("citizen") ? shared.getString("citi_id", "") : shared.getString("staff_id", "")).split(",");
        String[] str_name = (type.equals("citizen") ? shared.getString("citi_name", "") : shared.getString("staff_name", "")).split(",");
        // Rows follow the name list and take the id at the same index: ids "3,7" with names
        // "Roads,Parks" give Roads with category 3 and Parks with 7. Any type other than citizen
        // reads the staff lists.
        for (int i = 0; i < str_name.length; i++) {
            CustomCheck customCheck = new CustomCheck(this);
            customCheck.category = Integer.parseInt(str_id[i]);
            customCheck.txt_ch.setText(str_name[i]);
            // Check walks linear_ccheck and casts each child to CustomCheck, so only such rows may
            // be added to it.
            linear_ccheck.addView(customCheck);
        }

        flo_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FileChooser.class);
                // Multiple selection is passed as the enum's ordinal, the form the chooser reads.
                intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.MULTIPLE_SELECTION.ordinal());
                startActivityForResult(intent, PICK_FILE_REQUEST);
            }
        });

        linear_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send needs both texts and a ticked category; failing any of them gives one error
                // toast.
                if (!edt_subject.getText().toString().equals("")
                        && !edt_description.getText().toString().equals("")
                        && category != null) {
                    // A non-cancelable progress dialog covers the whole chain; each end of it,
                    // success or failure, dismisses it.
                    dialog = new ProgressDialog(SubmitProposal.this);
                    dialog.setCancelable(false);
                    dialog.show();
                    // The files and the proposal are tied together by this code.
                    code = System.currentTimeMillis() + "" + new Random().nextInt(1000);
                    // The code just built is the millisecond clock with 0 to 999 appended without
                    // padding, so a draw of 42 adds two digits and 7 adds one.
                    if (selectedFiles.size() == 0) {
                        Sabt();
                    } else {
                        file = new ArrayList<>();
                        // Reset because SendFile starts at file.get(count) and a failed earlier
                        // send may have stopped mid-list.
                        count = 0;
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            // The part is named "file" and carries the File's own name; a file
                            // picked twice is sent twice.
                            File f = new File(selectedFiles.get(i).getPath());
                            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), f);
                            file.add(MultipartBody.Part.createFormData("file", f.getName(), requestFile));
                        }
                        SendFile();
                    }
                    // Runs just after the first request is queued; the async callbacks restore
                    // both views later.
                    progressbar.setVisibility(View.VISIBLE);
                    linear_send.setVisibility(View.GONE);
                } else {
                    new ToastMsg(App.context).toastIconError(getString(R.string.sub_error));
                }
            }
        });
    }

    /**
     * Called by a CustomCheck row after its box toggled. One category at a time: a checked box
     * makes its category the chosen one and unchecks the other rows; unchecking clears the choice.
     */
    public void Check(int category, CheckBox checkbox) {
        if (checkbox.isChecked()) {
            this.category = category;
            for (int i = 0; i < linear_ccheck.getChildCount(); i++) {
                CustomCheck customCheck = (CustomCheck) linear_ccheck.getChildAt(i);
                // The sender is found by CheckBox identity, so every other row is unticked and the
                // sender keeps its tick: ticking 7 while 3 is ticked leaves category 7 and 3
                // unticked.
                if (customCheck.checkbox != checkbox) {
                    customCheck.checkbox.setChecked(false);
                }
            }
        } else {
            // Unticking the current box leaves no choice, which blocks the next send.
            this.category = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled choosers and foreign request codes change nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FILE_REQUEST && data != null) {
            ArrayList<Uri> picked = data.getParcelableArrayListExtra("SELECTED_ITEMS");
            // Appended, so rows and uploads grow with each trip to the chooser.
            selectedFiles.addAll(picked);
            for (int i = 0; i < picked.size(); i++) {
                String path = picked.get(i).getPath();
                CustoomFile custoomFile = new CustoomFile(this);
                custoomFile.file = new File(path);
                // Icon by case-sensitive substring of the path: "v.mp4" gets the video icon,
                // anything unmatched the download icon.
                if (path.contains(".jpg") || path.contains(".png")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_image_24);
                } else if (path.contains(".3GPP") || path.contains(".mp3")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else if (path.contains(".mp4")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_videocam_24);
                } else {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_cloud_download_24);
                }
                linear_files.addView(custoomFile);
            }
            new ToastMsg(App.context).toastIconSuccess("فایل ها آماده ارسال است");
        }
    }

    private void SendFile() {
        // This text shows during every upload; Sabt replaces it when saving begins.
        dialog.setMessage("در حال ارسال فایل های پیوست...");
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        // One file per request, in order; Sabt runs after the last one.
        Call<ServerData.Register> call = request.report_file_send(App.TOKEN, file.get(count), code);
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                // A null body means Retrofit got an HTTP error status; routing it to onFailure
                // keeps one recovery path.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    // With two parts: count 0 succeeds and 0 < 1, so count becomes 1; then 1 < 1
                    // fails and Sabt runs.
                    if (count < file.size() - 1) {
                        count++;
                        SendFile();
                    } else {
                        Sabt();
                    }
                } else {
                    // Any other status ends the chain without saving; a new send restarts from the
                    // first part under a new code.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                    progressbar.setVisibility(View.GONE);
                    linear_send.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                // Network errors and forwarded HTTP errors both restore the send button and close
                // the dialog.
                Log.e(App.LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    private void Sabt() {
        dialog.setMessage("در حال ثبت پیشنهاد...");
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        // category was non-null when send started, since send refuses to start without a tick, and
        // type is the value picked in onCreate.
        Call<ServerData.Register> call = request.save(App.TOKEN, user_token, edt_subject.getText().toString(),
                edt_description.getText().toString(), type, code, category);
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Success shows only the server's message; unlike the report form, no tracking
                // code is appended.
                if (response.body().getStatus() == 10) {
                    show_dialog(response.body().getMessage());
                } else if (response.body().getStatus() == 1) {
                    // Status 1 opens RegisterActivity with activity extra 5 and closes this
                    // screen; the toast uses App.context so it still appears.
                    Intent i = new Intent(SubmitProposal.this, RegisterActivity.class);
                    i.putExtra("activity", 5);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Reached for every status, so the views and dialog are restored even after
                // finish.
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                Log.e(App.LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirmation with one button: txt_true is hidden and txt_false, relabelled, closes the
     * dialog and the screen; cancel is off, so that button is the only exit.
     */
    public void show_dialog(String desc) {
        // Local Dialog shadowing the ProgressDialog field; Sabt dismisses the field itself.
        final Dialog dialog = new Dialog(SubmitProposal.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText("ثبت پیشنهاد");
        txt_description.setText(desc);
        TextView txt_true = dialog.findViewById(R.id.txt_true);
        txt_true.setVisibility(View.GONE);
        TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("تایید");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // Ninety percent of the screen width by integer math: 720 * 90 / 100 = 648 pixels.
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context before any inflation so its interceptors reach every view of
        // this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
