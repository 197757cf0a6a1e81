/*
 * Builds one report from a map tap and three fields and sends it in two stages. A tap moves the
 * single marker, stores lat and lng and asks get_address to fill the address field. On send the
 * fields and marker are checked, a blocking progress dialog opens and a fresh code is made; with
 * no attachments Sabt runs at once, otherwise SendFile uploads the parts one request at a time,
 * with count as the index, and calls Sabt after the last. Every way out of the chain restores the
 * send button and dismisses the dialog, so the form can be sent again.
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.ToastMsg;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustoomFile;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The report form: a place tapped on the map (its address comes from get_address), subject,
 * description and attachments. The attachments go up one by one under the report's code, then
 * report_add records the report in the category passed in the extras.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code for the file chooser; onActivityResult acts only on results carrying it.
     */
    private static final int PICK_FILE_REQUEST = 2;
    /**
     * Log tag for the callbacks below; same text as App.LogName.
     */
    String LogName = "Log";
    SharedPreferences shared;
    ImageView img_back, img_bg_head, img_bg_body;
    TextView txt_title, txt_map_desc;
    EditText edt_address, edt_subject, edt_description;
    LinearLayout linear_files, linear_send;
    FloatingActionButton flo_file;
    ProgressBar progressbar;
    ProgressDialog dialog;
    /**
     * user_token comes from preferences; code is rebuilt on every send and shared by the uploads
     * and report_add.
     */
    String user_token, code;
    /**
     * Category read from the intent and sent unchanged to report_add as the report's category.
     */
    int category;
    /**
     * Set only by a map tap. Send requires a marker, which the same tap creates, so report_add
     * never sees these starting zeros.
     */
    double lat = 0;
    double lng = 0;
    /**
     * Index into file of the part being uploaded; reset to 0 on each send and advanced only after
     * a status-10 answer.
     */
    int count = 0;
    /**
     * Multipart parts, one per entry of selectedFiles and in the same order, each under the form
     * name "file".
     */
    List<MultipartBody.Part> file;
    /**
     * Every Uri returned by the chooser since the screen opened; a send builds its parts from the
     * whole list.
     */
    ArrayList<Uri> selectedFiles;
    private GoogleMap mMap;
    /**
     * Null until the first map tap; after that it is moved, not replaced, and its presence is what
     * send checks for a chosen place.
     */
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then no tap listener exists, so no marker can
        // be placed and send keeps refusing.
        mapFragment.getMapAsync(this);
        // If no token is stored, the literal string "null" is sent to the API.
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        user_token = shared.getString("user_token", "null");
        // ActionsTakenActivity passes no extras: category 0 and the stored report title.
        category = getIntent().getIntExtra("category", 0);
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = shared.getString("report_add_title", "");
        }

        img_back = findViewById(R.id.img_back);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        txt_title = findViewById(R.id.txt_title);
        txt_map_desc = findViewById(R.id.txt_map_desc);
        edt_address = findViewById(R.id.edt_address);
        edt_subject = findViewById(R.id.edt_subject);
        edt_description = findViewById(R.id.edt_description);
        linear_files = findViewById(R.id.linear_files);
        linear_send = findViewById(R.id.linear_send);
        flo_file = findViewById(R.id.flo_file);
        progressbar = findViewById(R.id.progressbar);

        txt_title.setText(title);
        txt_map_desc.setText(shared.getString("map_desc", ""));
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An empty value means no background is configured; otherwise Glide loads the stored
        // address without writing it to the disk cache, so each opening fetches it again.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context).load(bg_header).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_bg_body);
        }

        selectedFiles = new ArrayList<>();
        flo_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FileChooser.class);
                // The chooser expects its selection mode as the enum's ordinal, not the enum
                // itself.
                intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.MULTIPLE_SELECTION.ordinal());
                startActivityForResult(intent, PICK_FILE_REQUEST);
            }
        });
        linear_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty subject or description is reported before a missing place, so the two
                // errors never show at once.
                if (edt_subject.getText().toString().equals("") || edt_description.getText().toString().equals("")) {
                    new ToastMsg(App.context).toastIconError(getString(R.string.sub_error));
                } else if (marker == null) {
                    new ToastMsg(App.context).toastIconError("محل گزارش را روی نقشه انتخاب کنید");
                } else {
                    // Not cancelable, so the back key cannot close it mid-send; every end of the
                    // upload and report chain dismisses it.
                    dialog = new ProgressDialog(MapsActivity.this);
                    dialog.setCancelable(false);
                    dialog.show();
                    // Each send gets its own code; the files and the report are tied by it.
                    code = String.valueOf(System.currentTimeMillis());
                    // Without attachments no upload happens and the report goes out at once under
                    // the new code.
                    if (selectedFiles.size() == 0) {
                        Sabt();
                    } else {
                        // count and file are rebuilt here because SendFile reads file.get(count)
                        // and an earlier send may have left both changed.
                        count = 0;
                        file = new ArrayList<>();
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            // Each Uri's path becomes a File; the part carries the file's own
                            // name, so the same file picked twice becomes two parts.
                            File f = new File(selectedFiles.get(i).getPath());
                            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), f);
                            file.add(MultipartBody.Part.createFormData("file", f.getName(), requestFile));
                        }
                        SendFile();
                    }
                    // These run right after the first call is enqueued; the callbacks come later
                    // on the main thread and undo them.
                    progressbar.setVisibility(View.VISIBLE);
                    linear_send.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Opens on a default place; the report's place is where the user taps.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6892, 51.3890), 14));
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Each tap overwrites the pair and moves the one marker, so only the last tap
                // before send counts.
                lat = latLng.latitude;
                lng = latLng.longitude;
                if (marker == null) {
                    marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker()));
                } else {
                    marker.setPosition(latLng);
                }
                // The lookup uses the just-stored lat and lng; its answer replaces whatever the
                // address field holds, while a failure leaves the field alone.
                GetAddress();
            }
        });
    }

    private void GetAddress() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        // get_address takes the app token plus the tapped coordinates; no user token is sent.
        Call<ServerData.Register> call = request.get_address(App.TOKEN, lat, lng);
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                // Retrofit leaves the body null on an HTTP error status, so such replies are
                // passed to onFailure and handled like network errors.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only status 10 counts as success; any other status shows the server's message
                // and keeps the old address.
                if (response.body().getStatus() == 10) {
                    edt_address.setText(response.body().getAddress());
                } else {
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a result for another request code is ignored, so nothing is
        // added.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FILE_REQUEST && data != null) {
            ArrayList<Uri> picked = data.getParcelableArrayListExtra("SELECTED_ITEMS");
            // Picks are appended, so several trips to the chooser build up one list of files.
            selectedFiles.addAll(picked);
            for (int i = 0; i < picked.size(); i++) {
                String path = picked.get(i).getPath();
                CustoomFile custoomFile = new CustoomFile(MapsActivity.this);
                custoomFile.file = new File(path);
                // The icon comes from a case-sensitive substring test on the whole path: "a.mp4"
                // gets the video icon, "a.MP4" and any unlisted type the download icon.
                if (path.contains(".jpg") || path.contains(".png")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_image_24);
                } else if (path.contains(".3GPP") || path.contains(".mp3")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else if (path.contains(".mp4")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_videocam_24);
                } else {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_cloud_download_24);
                }
                // One row per picked file, added in pick order, so the rows match selectedFiles.
                linear_files.addView(custoomFile);
            }
            new ToastMsg(App.context).toastIconSuccess("فایل ها آماده ارسال است");
        }
    }

    private void SendFile() {
        // Shown during every upload of the chain and replaced by Sabt's text once the report stage
        // starts.
        dialog.setMessage("در حال ارسال فایل های پیوست...");
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        // One file per request, in order, under the report's code; the last one leads to Sabt.
        Call<ServerData.Register> call = request.report_file_send(App.TOKEN, file.get(count), code);
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    // With three parts: count 0 is sent, 0 < 2 so count becomes 1; 1 < 2 so count
                    // becomes 2; 2 < 2 fails, so the third success calls Sabt.
                    if (count < file.size() - 1) {
                        count++;
                        SendFile();
                    } else {
                        Sabt();
                    }
                } else {
                    // A non-10 status stops the chain before report_add; the next send makes a new
                    // code and uploads every part again from index 0.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                    progressbar.setVisibility(View.GONE);
                    linear_send.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                // Reached for network errors and, through the null-body check, for HTTP error
                // replies; the form is restored the same way as for a refused upload.
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    private void Sabt() {
        dialog.setMessage("در حال ثبت گزارش...");
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        // The address is read from the edit field, so a user's edit overrides the looked-up text;
        // lat and lng are those of the last tap.
        Call<ServerData.Register> call = request.report_add(App.TOKEN, user_token, edt_subject.getText().toString(),
                edt_description.getText().toString(), edt_address.getText().toString(), lat, lng, code, category);
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    // The tracking code is the one made here for the files and the report.
                    show_dialog(response.body().getMessage() + "\n" + "کد پیگیری: " + code);
                } else if (response.body().getStatus() == 1) {
                    // Status 1 opens RegisterActivity with activity extra 1 and closes this
                    // screen; the toast still shows because it is built on App.context, not on
                    // this activity.
                    Intent i = new Intent(MapsActivity.this, RegisterActivity.class);
                    i.putExtra("activity", 1);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    // Any other status keeps the form open with the server's message.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // Runs for every status, also after finish in the status 1 branch, so the spinner
                // and dialog never outlive the answer.
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Success dialog reusing the shared layout: the positive button is hidden and the other one,
     * relabelled, closes both the dialog and this screen; with cancel turned off it is the only
     * way out.
     */
    public void show_dialog(String desc) {
        // This local Dialog hides the ProgressDialog field inside the method; Sabt's callback
        // dismisses that field separately right after this returns.
        final Dialog dialog = new Dialog(MapsActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText("ثبت گزارش");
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
        // Ninety percent of the screen width in pixels, with integer division: 1080 * 90 / 100 =
        // 972.
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump must wrap the context here, before setContentView inflates anything, for its
        // interceptors to reach this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
