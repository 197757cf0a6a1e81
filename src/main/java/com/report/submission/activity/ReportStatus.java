/*
 * Shows one report passed in through intent extras and lets the user move it to a new status, with
 * a required description, an optional category and optional attachments. The extras fill the
 * header views, the map marker and the list of files already attached. The status spinner offers
 * only the current status and those after it. Attachments from the file chooser, the camera or the
 * voice recorder collect in selectedFiles. Sending uploads each file in turn through SendFile,
 * then posts the status change through Sabt. On open the screen also marks the report as viewed
 * and loads the category tree for the searchable category panel.
 */
package com.report.submission.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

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
import com.report.submission.RuntimePermissionsActivity;
import com.report.submission.ToastMsg;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustomReport;
import com.report.submission.model.CustoomFile;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
 * Permission requests go through the base class's requestAppPermissions under request code 20
 * (RECORDER), 30 (storage before the camera) or 50 (storage before audio below Android 11).
 * Granted and denied results arrive in onPermissionsGranted and onPermissionsDeny. The map arrives
 * in onMapReady.
 */
public class ReportStatus extends RuntimePermissionsActivity implements OnMapReadyCallback {
    /**
     * Request code for the file chooser. It has to stay distinct from the camera's code 1 and from
     * permission codes 20, 30 and 50, because onActivityResult tells results apart by it alone.
     */
    private static final int PICK_FILE_REQUEST = 2;
    String LogName = "Log";
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    EditText edt_description, edt_search;
    LinearLayout linear_item;
    ImageView img_back;
    TextView txt_subject, txt_description, txt_address, txt_status, txt_desc_admin, txt_item, txt_date_1, txt_date_2;
    Spinner spinner_status;
    /**
     * id is the report id from the extras. status_code starts as the report's current status and
     * is overwritten by the spinner choice. status_organ holds the chosen category id and is 0
     * when none is chosen.
     */
    int id, status_code, status_organ;
    LinearLayout linear_files, linear_send, linear_tarikh, linear_search, linear_report, linear_show_cat, linear_cat;
    /**
     * Report coordinates, 0 until they are parsed from the extras in onCreate. onMapReady and the
     * delayed SetMap task both read them.
     */
    double lat = 0;
    double lng = 0;
    /**
     * Index into file of the next part SendFile uploads. SendFile advances it after each
     * successful upload.
     */
    int count = 0;
    /**
     * Multipart parts built from selectedFiles at send time, one per attachment.
     */
    List<MultipartBody.Part> file;
    /**
     * Progress dialog for a send, shared by Sabt and SendFile. Every completion path of those
     * calls dismisses it.
     */
    ProgressDialog dialog;
    ProgressBar progressbar;
    String user_token;
    /**
     * Pending attachments: Uris from the chooser, plus Uris parsed from plain paths for camera
     * photos and recordings. The send handler turns each one into a file through getPath.
     */
    ArrayList<Uri> selectedFiles;
    FloatingActionButton flo_file, flo_voice, flo_camera;
    /**
     * Used both as the RECORD_AUDIO permission request code and as the request code of the
     * settings screen that takePermis opens.
     */
    private final int RECORDER = 20;
    ImageView img_bg_head, img_bg_body, img_arrow;
    MediaRecorder myAudioRecorder;
    CardView card_status, card_link, card_desc;
    /**
     * code identifies the report in file uploads. filePath is the output path of the current voice
     * recording.
     */
    String desc_admin, code, filePath;
    List<String> link;
    Marker marker;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Category rows in the order GetReport adds them: each parent row followed by its children.
     * Check filters these rows.
     */
    List<CustomReport> array_category;
    String color;
    /**
     * Offset that turns a spinner position p from 1 to 5 into status stas + p. SpinnerStatus sets
     * it from the report's current status.
     */
    int stas = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_status);
        // getMapAsync returns at once. The map arrives later in onMapReady, so code before that
        // point must not rely on mMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();
        // An absent token reads as the literal string "null" and is still sent to the API as is.
        user_token = shared.getString("user_token", "null");
        // The code below reads from bundle without a null check, so this screen must be started
        // with extras.
        Bundle bundle = getIntent().getExtras();
        spinner_status = findViewById(R.id.spinner_status);
        edt_description = findViewById(R.id.edt_description);
        progressbar = findViewById(R.id.progressbar);
        img_back = findViewById(R.id.img_back);
        linear_item = findViewById(R.id.linear_item);
        txt_subject = findViewById(R.id.txt_subject);
        txt_description = findViewById(R.id.txt_description);
        txt_address = findViewById(R.id.txt_address);
        linear_files = findViewById(R.id.linear_files);
        txt_status = findViewById(R.id.txt_status);
        card_link = findViewById(R.id.card_link);
        txt_desc_admin = findViewById(R.id.txt_desc_admin);
        img_bg_head = findViewById(R.id.img_bg_head);
        img_bg_body = findViewById(R.id.img_bg_body);
        card_desc = findViewById(R.id.card_desc);
        flo_file = findViewById(R.id.flo_file);
        flo_voice = findViewById(R.id.flo_voice);
        flo_camera = findViewById(R.id.flo_camera);
        linear_send = findViewById(R.id.linear_send);
        card_status = findViewById(R.id.card_status);
        linear_tarikh = findViewById(R.id.linear_tarikh);
        txt_date_1 = findViewById(R.id.txt_date_1);
        txt_date_2 = findViewById(R.id.txt_date_2);
        txt_item = findViewById(R.id.txt_item);
        linear_search = findViewById(R.id.linear_search);
        img_arrow = findViewById(R.id.img_arrow);
        edt_search = findViewById(R.id.edt_search);
        linear_report = findViewById(R.id.linear_report);
        linear_show_cat = findViewById(R.id.linear_show_cat);
        linear_show_cat.setVisibility(View.GONE);
        linear_cat = findViewById(R.id.linear_cat);

        link = new ArrayList<>();
        // Toggles the category search panel and flips the arrow icon to match.
        linear_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linear_search.getVisibility() == View.VISIBLE) {
                    img_arrow.setRotationX(0);
                    linear_search.setVisibility(View.GONE);
                } else {
                    img_arrow.setRotationX(180);
                    linear_search.setVisibility(View.VISIBLE);
                }
            }
        });
        // id is only assigned further down in onCreate, but that is fine because this listener
        // reads it at click time.
        linear_tarikh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportStatus.this, HistoryActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Optional background images from preferences, skipped when no URL is stored. With the
        // disk cache turned off, Glide fetches the image again on every open.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context)
                    .load(bg_header)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_head);
        }
        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context).load(bg_body)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_body);
        }

        // Header texts come straight from the extras.
        txt_subject.setText(bundle.getString("subject"));
        txt_description.setText(bundle.getString("description"));
        txt_status.setText(bundle.getString("status"));
        txt_address.setText(bundle.getString("address"));
        status_code = bundle.getInt("status_code");
        txt_date_1.setText(bundle.getString("date1"));
        txt_date_2.setText(bundle.getString("date2"));
        // Double.valueOf throws on a missing or non-numeric string, so "lat" and "lng" must be
        // numeric strings.
        lat = Double.valueOf(bundle.getString("lat"));
        lng = Double.valueOf(bundle.getString("lng"));
        color = bundle.getString("color");
        code = bundle.getString("code");
        desc_admin = bundle.getString("desc_admin");
        // This replaces the empty list set above, and the extras list may be null. SetMap checks
        // for null before iterating.
        link = bundle.getStringArrayList("link");
        id = bundle.getInt("id");
        // SetMap reads link, desc_admin and color, so it has to run after all three are read from
        // the extras.
        SetMap();
        // Opens the file chooser in multiple-selection mode. The picks come back in
        // onActivityResult under PICK_FILE_REQUEST.
        flo_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FileChooser.class);
                intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.MULTIPLE_SELECTION.ordinal());
                startActivityForResult(intent, PICK_FILE_REQUEST);
            }
        });
        flo_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 11 on, recording requires all-files access first. If the app
                // already holds it, RECORD_AUDIO is requested. If not, takePermis opens the system
                // settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11
                    if (Environment.isExternalStorageManager()) {
                        ReportStatus.super.requestAppPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                RECORDER);
                    } else {
                        takePermis();
                    }
                } else {
                    // Below Android 11, storage write is requested first under 50.
                    // onPermissionsGranted then chains to the RECORD_AUDIO request.
                    ReportStatus.super.requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
                }
            }
        });
        flo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage access is requested under 30. When granted, onPermissionsGranted
                // launches the camera.
                ReportStatus.super.requestAppPermissions(new String[]{

                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        30);
            }
        });
        linear_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description must not be empty. Otherwise only an error toast is shown and
                // nothing is sent.
                if (!edt_description.getText().toString().equals("")) {
                    dialog = new ProgressDialog(ReportStatus.this);
                    dialog.setCancelable(false);
                    dialog.show();
                    // With no attachments, the status change is posted directly. Otherwise it is
                    // posted only after every upload succeeds.
                    if (selectedFiles == null || selectedFiles.size() == 0) {
                        Sabt();
                    } else {
                        file = new ArrayList<>();
                        // Each Uri's path becomes a File, wrapped as a form part named "file" with
                        // a multipart/form-data body. For example, a path ending in "/a.jpg"
                        // becomes a part whose filename is "a.jpg".
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            File f = new File(selectedFiles.get(i).getPath());
                            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), f);
                            file.add(MultipartBody.Part.createFormData("file", f.getName(), requestFile));
                        }
                        SendFile();
                    }
                    // The send button stays hidden while requests run, which blocks a second send.
                    // Sabt and SendFile show it again when they finish or fail.
                    progressbar.setVisibility(View.VISIBLE);
                    linear_send.setVisibility(View.GONE);
                } else {
                    new ToastMsg(App.context).toastIconError("توضیحات الزامی می اشد");
                }
            }
        });
        // Initialised in onCreate, before any chooser, camera or recorder result can add to it.
        selectedFiles = new ArrayList<>();
        // SpinnerStatus builds its list from status_code, so it has to run after status_code is
        // read from the extras.
        SpinnerStatus();
        SetViewed();
        array_category = new ArrayList<>();
        // Re-filters the category rows on every edit of the search text.
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Check();
            }
        });
        // The categories load asynchronously. Rows appear in linear_report when the response
        // arrives.
        GetReport();
    }

    /**
     * Records the chosen category id for Sabt, shows the chosen category's name, and collapses the
     * search panel.
     */
    public void SetItem(String txt, int id) {
        status_organ = id;
        txt_item.setText(txt);
        img_arrow.setRotationX(0);
        linear_search.setVisibility(View.GONE);
    }

    /**
     * With a query, every parent header (txt_1) is hidden and only the child names (txt_2) that
     * contain the query stay visible. For example, "ab" keeps children "abc" and "tab" but hides
     * "xyz". The match is a case-sensitive substring test. With an empty query, both texts of
     * every row are shown again.
     */
    void Check() {
        if (edt_search.getText().length() > 0) {
            for (int i = 0; i < array_category.size(); i++) {
                if (array_category.get(i).txt_2.getText().toString().contains(edt_search.getText().toString())) {
                    array_category.get(i).txt_2.setVisibility(View.VISIBLE);
                } else {
                    array_category.get(i).txt_2.setVisibility(View.GONE);
                }
                array_category.get(i).txt_1.setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < array_category.size(); i++) {
                array_category.get(i).txt_1.setVisibility(View.VISIBLE);
                array_category.get(i).txt_2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the category tree and builds one row per parent, followed by one row per child, into
     * linear_report and array_category.
     */
    private void GetReport() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        Call<ServerData.Request> call = request.report_referred(App.TOKEN, user_token, 1);

        call.enqueue(new Callback<ServerData.Request>() {
            @Override
            public void onResponse(Call<ServerData.Request> call, Response<ServerData.Request> response) {
                // Retrofit gives a null body for non-2xx responses, so those responses are routed
                // to the failure path with an HttpException.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // inflate data in the layout
                /* Add data to the global arraylist */
                if (response.body().getStatus() == 10) {
                    // Rows are built only when the status is 10. Any other status leaves the list
                    // empty without a message.
                    if (response.body().getCategories().size() > 0) {
                        for (int i = 0; i < response.body().getCategories().size(); i++) {
                            // Parent rows show their name in txt_1, which Check hides while a
                            // search is active.
                            CustomReport customReport = new CustomReport(ReportStatus.this);
                            customReport.category = response.body().getCategories().get(i).getId();
                            customReport.organ = true;
                            customReport.txt_1.setText(response.body().getCategories().get(i).getName());
                            customReport.txt_1.setVisibility(View.VISIBLE);
                            array_category.add(customReport);
                            linear_report.addView(customReport);
                            // Child rows follow their parent directly and show their name in
                            // txt_2, which is the text that Check matches against.
                            if (response.body().getCategories().get(i).getChildes().size() > 0) {
                                for (int j = 0; j < response.body().getCategories().get(i).getChildes().size(); j++) {
                                    CustomReport customReport1 = new CustomReport(ReportStatus.this);
                                    customReport1.organ = true;
                                    customReport1.category = response.body().getCategories().get(i).getChildes().get(j).getId();
                                    customReport1.txt_2.setText(response.body().getCategories().get(i).getChildes().get(j).getName());
                                    customReport1.txt_2.setVisibility(View.VISIBLE);
                                    array_category.add(customReport1);
                                    linear_report.addView(customReport1);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerData.Request> call, Throwable t) {
                /* Log the error and notify the user */
                Log.e(App.LogName, t.toString());
                // Network or HTTP failure: the error is logged and a connection toast is shown.
                // The category list stays empty.
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
            }
        });
    }

    /**
     * Opens the system screen for granting this package all-files access, under request code
     * RECORDER. onActivityResult has no branch for RECORDER.
     */
    void takePermis() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory("android.intent.category.DEFAULT");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, RECORDER);
        } catch (Exception e) {
            e.printStackTrace();
            // If the package-specific settings intent fails to start, it falls back to the same
            // action without package data.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            startActivityForResult(intent, RECORDER);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // RECORDER's result is handled here alone, so the base class does not open a second
        // recorder dialog. It hands on the others (30, 50) to onPermissionsGranted.
        if (requestCode != RECORDER) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Stays false for an empty grantResults array, which can come from an interrupted request.
        // In that case nothing at all happens for RECORDER.
        boolean granted = false;
        if (grantResults.length > 0) {
            if (requestCode == RECORDER) {
                // Only RECORD_AUDIO is requested under RECORDER, so the first result is the only
                // one checked. A denial sends the user back to the all-files access settings, which
                // exist from Android 11 on; before that it is shown as a denial.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
                if (granted) {
                    // The recording goes to "recorder.3GPP" at the root of external storage, as
                    // 3GPP with AAC audio at 16 kHz. Each recording reuses the same path. prepare
                    // and start happen later, in the dialog.
                    File file = new File(Environment.getExternalStorageDirectory().getPath());
                    filePath = file.getAbsolutePath() + "/recorder.3GPP";
                    myAudioRecorder = new MediaRecorder();
                    myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    myAudioRecorder.setAudioSamplingRate(16000);
                    myAudioRecorder.setOutputFile(filePath);
                    show_dialog_recod();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    takePermis();
                } else {
                    onPermissionsDeny(requestCode);
                }
            }

        }
    }

    /**
     * Tells the server the report was opened. The response is ignored, and only a failure shows a
     * toast.
     */
    public void SetViewed() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        Call<ServerData.Register> call = request.viewed(App.TOKEN, user_token, id);
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {

            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
            }
        });
    }

    /**
     * Fills the status spinner with the current status and those after it, and maps each selection
     * back to a status code.
     */
    void SpinnerStatus() {
        // Local list of spinner labels. It is separate from the field of the same name that holds
        // the category rows.
        ArrayList<String> array_category = new ArrayList<>();
        spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any new selection hides the category panel and clears a previously chosen
                // category.
                linear_show_cat.setVisibility(View.GONE);
                status_organ = 0;
                // The last entry always maps to 10, whatever the list length. This check runs
                // before the position checks. For example, with current status 3 the list has 5
                // entries, and position 4 gives 10, not stas + 4.
                if (spinner_status.getCount() - 1 == position) {
                    status_code = 10;
                } else if (position == 1) {
                    status_code = stas + 1;
                } else if (position == 2) {
                    status_code = stas + 2;
                } else if (position == 3) {
                    status_code = stas + 3;
                } else if (position == 4) {
                    status_code = stas + 4;
                } else if (position == 5) {
                    status_code = stas + 5;
                }
                // The category panel appears only when status 3 is actually picked. Position 0 is
                // the prompt entry and leaves status_code unchanged.
                if (status_code == 3 && position != 0) {
                    linear_show_cat.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The same layout serves both the closed spinner and its dropdown rows.
        ArrayAdapter<String> adapter_category = new ArrayAdapter<>(ReportStatus.this,
                R.layout.custom_spinner, array_category);
        adapter_category.setDropDownViewResource(R.layout.custom_spinner);
        // The list starts at the report's current status. For example, with current status 3 the
        // labels are prompt, str_3, str_4, str_5, str_10 and stas = 2. Positions 1, 2 and 3 then
        // give statuses 3, 4 and 5, and position 4 gives 10.
        if (status_code == 1) {
            stas = 0;
            adapter_category.addAll("انتخاب وضعیت گزارش",
                    shared.getString("str_1", ""),
                    shared.getString("str_2", ""),
                    shared.getString("str_3", ""),
                    shared.getString("str_4", ""),
                    shared.getString("str_5", ""),
                    shared.getString("str_10", ""));
        } else if (status_code == 2) {
            stas = 1;
            adapter_category.addAll("انتخاب وضعیت گزارش",
                    shared.getString("str_2", ""),
                    shared.getString("str_3", ""),
                    shared.getString("str_4", ""),
                    shared.getString("str_5", ""),
                    shared.getString("str_10", ""));
        } else if (status_code == 3) {
            stas = 2;
            adapter_category.addAll("انتخاب وضعیت گزارش",
                    shared.getString("str_3", ""),
                    shared.getString("str_4", ""),
                    shared.getString("str_5", ""),
                    shared.getString("str_10", ""));
        } else if (status_code == 4) {
            stas = 3;
            adapter_category.addAll("انتخاب وضعیت گزارش",
                    shared.getString("str_4", ""),
                    shared.getString("str_5", ""),
                    shared.getString("str_10", ""));
        } else if (status_code == 5) {
            stas = 4;
            adapter_category.addAll("انتخاب وضعیت گزارش",
                    shared.getString("str_5", ""),
                    shared.getString("str_10", ""));
        } else if (status_code == 10) {
            // For status 10 stas stays 0, but only the prompt and str_10 are offered. Position 1
            // is then the last entry and maps to 10.
            adapter_category.addAll("انتخاب وضعیت گزارش",
                    shared.getString("str_10", ""));
        }
        // The adapter is attached only after it is filled.
        spinner_status.setAdapter(adapter_category);
    }

    /**
     * Continues the action behind each permission request code once the base class reports a
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == RECORDER) {
            // The same recorder setup as in onRequestPermissionsResult, followed by the recording
            // dialog.
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            filePath = file.getAbsolutePath() + "/recorder.3GPP";
            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myAudioRecorder.setAudioSamplingRate(16000);
            myAudioRecorder.setOutputFile(filePath);
            show_dialog_recod();
        } else if (requestCode == 30) {
            // Camera result comes back under request code 1, carrying a thumbnail bitmap in its
            // extras.
            Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(camIntent, 1);
        } else if (requestCode == 50) {
            // Below Android 11, storage comes first, so this second request for the microphone
            // completes the chain started by the voice button.
            ReportStatus.super.requestAppPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORDER);
        }
    }

    @Override
    public void onPermissionsDeny(int requestCode) {
        // Every denied request code gets the same error toast, with no retry.
        new ToastMsg(App.context).toastIconError("دسترسی داده نشد");

    }

    /**
     * Only successful results are handled. A cancelled chooser or camera leaves selectedFiles as
     * it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FILE_REQUEST) {
                if (data == null) {
                    //no data present
                    return;
                }
                // New picks are appended, so several chooser visits add up. The log line reads the
                // first entry, so it assumes at least one item.
                selectedFiles.addAll(data.getParcelableArrayListExtra("SELECTED_ITEMS"));
                Log.e(LogName, "Selected File Path:" + selectedFiles.get(0));
                new ToastMsg(App.context).toastIconSuccess("فایل ها آماده ارسال است");
            } else if (requestCode == 1) {
                // The camera returns only a small thumbnail bitmap under "data", not a full-size
                // image.
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                // The thumbnail is stored in the media store, then resolved to a filesystem path.
                // The send step needs a real file path, which a content Uri does not give.
                Uri tempUri = getImageUri(getApplicationContext(), photo);

                File finalFile = new File(getRealPathFromURI(tempUri));
                // The stored Uri is parsed from a plain path, so its getPath returns that path
                // unchanged for the send step.
                selectedFiles.add(Uri.parse(finalFile.getPath()));
                new ToastMsg(App.context).toastIconSuccess("تصویر آماده ارسال است");
            }

        }
    }

    /**
     * Saves the bitmap into the device's image collection with the title "Title" and returns the
     * content Uri of the stored image.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Resolves a media content Uri to a file path through the first row's DATA column. It returns
     * an empty string when there is no resolver or the query returns no cursor.
     */
    public String getRealPathFromURI(Uri uri) {
        String path = "";
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read, which is enough because a single-item Uri matches
                // one row.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Shows a two-button recording dialog that uses the recorder prepared by the permission paths.
     * The same button starts and stops recording.
     */
    public void show_dialog_recod() {
        final Dialog dialog = new Dialog(ReportStatus.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        final TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText("ضبط صدا");
        txt_description.setText("برای ضبط صدا روی شروع ضربه بزنید");
        final TextView txt_true = dialog.findViewById(R.id.txt_true);
        final TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_true.setText("شروع");
        txt_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label holds the dialog's state. The start label means not yet
                // recording, and any other label means recording.
                if (txt_true.getText().toString().equals("شروع")) {
                    try {
                        // MediaRecorder requires prepare before start, and both must follow the
                        // setup done in the permission handlers.
                        myAudioRecorder.prepare();
                        myAudioRecorder.start();
                        txt_description.setText("در حال ضبط صدا صحبت کنید...");
                        txt_true.setText("توقف");
                        // Close is hidden while recording and the dialog is not cancelable, so the
                        // only way out is the stop tap, which stops and releases the recorder.
                        txt_false.setVisibility(View.GONE);
                    } catch (IOException e) {
                        // If prepare or start fails, the label stays on start, so the user can tap
                        // again or close the dialog.
                        e.printStackTrace();
                        new ToastMsg(App.context).toastIconError("ضبط صدا ممکن نشد");
                    }
                } else {
                    // stop must come before release. After release the recorder cannot be used
                    // again, so the next recording needs a fresh one from the voice button.
                    myAudioRecorder.stop();
                    myAudioRecorder.release();
                    new ToastMsg(App.context).toastIconSuccess("فایل صوتی آماده ارسال است");
                    // The recording is queued for sending and also shown as an attachment row
                    // below the report's existing files.
                    selectedFiles.add(Uri.parse(filePath));
                    CustoomFile custoomFile = new CustoomFile(ReportStatus.this);
                    custoomFile.uri = Uri.parse(filePath);
                    // Icons are chosen by case-sensitive substring checks, in this order: image,
                    // audio, video, then a download icon. The recorder's ".3GPP" path always gets
                    // the play icon.
                    if (Uri.parse(filePath).getPath().contains(".jpg") ||
                            Uri.parse(filePath).getPath().contains(".png")) {
                        custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_image_24);
                    } else if (Uri.parse(filePath).getPath().contains(".3GPP") ||
                            Uri.parse(filePath).getPath().contains(".mp3")) {
                        custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                    } else if (Uri.parse(filePath).getPath().contains(".mp4")) {
                        custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_videocam_24);
                    } else {
                        custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_cloud_download_24);
                    }
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linear_files.addView(custoomFile);
                    dialog.dismiss();
                }
            }
        });
        txt_false.setText("بستن");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is only possible before recording starts. The recorder is released
                // without producing a file.
                myAudioRecorder.release();
                dialog.dismiss();
            }
        });
        // Dialog width is 90% of the screen in integer math. For example, a 1080 px wide screen
        // gives 972 px.
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the status change with the report id, the chosen status, the category (0 when none)
     * and the description text. The progress dialog must already be showing, because it is reused
     * here.
     */
    private void Sabt() {
        dialog.setMessage("در حال ثبت وضعیت گزارش...");
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        Call<ServerData.Register> call = request.report_change(App.TOKEN, user_token, id, status_code, status_organ,
                edt_description.getText().toString());
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Status 10 shows the success dialog, whose confirm button closes this screen.
                // Status 1 sends the user to the registration screen. Any other status shows the
                // server's message.
                if (response.body().getStatus() == 10) {
                    show_dialog(response.body().getMessage());
                    Log.e(LogName, "" + response.body().getRemoved());
                } else if (response.body().getStatus() == 1) {
                    // The extra "activity" = 3 is passed to the registration screen, and this
                    // screen finishes before the toast is shown.
                    Intent i = new Intent(ReportStatus.this, RegisterActivity.class);
                    i.putExtra("activity", 3);
                    startActivity(i);
                    finish();
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                }
                // All response outcomes restore the send button and dismiss the progress dialog.
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                /* Log the error and notify the user */
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                // Failure restores the send button as well, so the user can try again.
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a single-button, non-cancelable dialog with the server's message.
     */
    public void show_dialog(String desc) {
        final Dialog dialog = new Dialog(ReportStatus.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_description = dialog.findViewById(R.id.txt_description);
        txt_title.setText("ثبت وضعیت گزارش");
        txt_description.setText(desc);
        final TextView txt_true = dialog.findViewById(R.id.txt_true);
        // Only the confirm button is kept, so the user can leave only by confirming.
        txt_true.setVisibility(View.GONE);
        final TextView txt_false = dialog.findViewById(R.id.txt_false);
        txt_false.setText("تایید");
        txt_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming the success dialog closes it and the report screen.
                dialog.dismiss();
                finish();
            }
        });
        // Same 90% width as the recording dialog.
        int width = getResources().getDisplayMetrics().widthPixels * 90 / 100;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uploads the parts one at a time, each call starting the next from its success callback. Only
     * after the last upload succeeds does it call Sabt.
     */
    private void SendFile() {
        dialog.setMessage("در حال ارسال فایل های پیوست...");
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface request = retrofit.create(ApiInterface.class);
        // Each upload carries a single part, file.get(count), tagged with the report's code.
        Call<ServerData.Register> call = request.report_file_send(App.TOKEN, file.get(count), code);
        call.enqueue(new Callback<ServerData.Register>() {
            @Override
            public void onResponse(Call<ServerData.Register> call, Response<ServerData.Register> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    // Example with 3 parts: count 0 uploads and 0 < 2, so count becomes 1. Part 1
                    // uploads and 1 < 2, so count becomes 2. Part 2 uploads, 2 < 2 is false, and
                    // Sabt runs.
                    if (count < file.size() - 1) {
                        count++;
                        SendFile();
                        Log.e(LogName, "Ok");
                    } else {
                        Sabt();
                        Log.e(LogName, "Sabt");
                    }
                } else {
                    // A non-10 status stops the chain. The remaining files are not sent and the
                    // status change is not posted.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                    Log.e(LogName, response.body().getMessage());
                    Log.e(LogName, "" + response.body().getStatus());
                    progressbar.setVisibility(View.GONE);
                    linear_send.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<ServerData.Register> call, Throwable t) {
                /* Log the error and notify the user */
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                progressbar.setVisibility(View.GONE);
                linear_send.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Besides scheduling the map update, it builds rows for files already attached and fills the
     * admin note and the status colour.
     */
    private void SetMap() {
        // The marker and map are only set in onMapReady, which runs asynchronously. After 2 seconds
        // a ready map gets its marker and camera moved; one not ready yet puts them at lat, lng in
        // onMapReady.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMap == null) {
                    return;
                }
                LatLng user_location = new LatLng(lat, lng);
                marker.setPosition(user_location);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user_location, 16));
            }
        }, 2000);
        // Each existing link becomes an attachment row. When there are no links, or the list is
        // null, the attachment card is hidden.
        if (link != null && link.size() != 0) {
            for (int i = 0; i < link.size(); i++) {
                CustoomFile custoomFile = new CustoomFile(this);
                custoomFile.link = link.get(i);
                // Same case-sensitive substring matching as for new recordings. For example,
                // "x.JPG" falls through to the download icon.
                if (link.get(i).contains(".jpg") ||
                        link.get(i).contains(".png")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_image_24);
                } else if (link.get(i).contains(".3GPP") ||
                        link.get(i).contains(".mp3")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else if (link.get(i).contains(".mp4")) {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_videocam_24);
                } else {
                    custoomFile.img_attach.setImageResource(R.drawable.ic_baseline_cloud_download_24);
                }
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linear_files.addView(custoomFile);
            }
        } else {
            card_link.setVisibility(View.GONE);
        }
        // desc_admin must be non-null. An empty note hides its card, but the text is still set.
        if (desc_admin.equals("")) {
            card_desc.setVisibility(View.GONE);
        }
        txt_desc_admin.setText(html2text(desc_admin));
        // color must be a string that Color.parseColor accepts, such as "#RRGGBB". Otherwise it
        // throws IllegalArgumentException.
        txt_status.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Turns the admin note's HTML markup into plain text for the TextView.
     */
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Null until onMapReady runs. The delayed task in SetMap checks it before use.
     */
    private GoogleMap mMap;

    /**
     * Places a default marker at the report's coordinates at zoom 16.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng user_location = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(user_location)
                .icon(BitmapDescriptorFactory.defaultMarker());
        marker = mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user_location, 16));
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Scrolling is off, so the map stays centred on the report, while zooming remains
        // possible.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Opens the coordinates in an external map app. For example, lat 10.5 and lng
                // 20.25 give "geo:10.5,20.25?q=10.5,20.25".
                Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
                // Returning true consumes the tap, so the map's default marker behaviour does not
                // run.
                return true;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
