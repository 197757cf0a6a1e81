/*
 * Shows one submitted report on a screen with a map, a list of attached files, a coloured status
 * label and an optional staff note. onCreate reads the "id" extra to choose where the data comes
 * from. When it is 1, only a report code is taken and GetItem fetches the record from
 * report/study; otherwise every field comes from intent extras. Both paths fill the shared fields
 * lat, lng, link, color and desc_admin and then call SetMap. The map arrives separately through
 * onMapReady, which places the single marker at whatever lat and lng hold at that moment.
 */
package com.report.submission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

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
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.ToastMsg;
import com.report.submission.api.ApiInterface;
import com.report.submission.api.RetrofitClient;
import com.report.submission.model.CustoomFile;
import com.report.submission.model.ServerData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map back to onMapReady
 * on this same activity.
 */
public class Trackrequests extends FragmentActivity implements OnMapReadyCallback {

    String LogName = "Log";

    SharedPreferences shared;
    SharedPreferences.Editor editor;
    /**
     * Session token read from the "Prefs" store; it is the literal string "null" when none is
     * saved, and it is sent unchanged to report/study.
     */
    String user_token;

    private GoogleMap mMap;
    /**
     * Report coordinates, 0 and 0 until extras or the server reply fill them, so a map that is
     * ready before GetItem returns first shows the marker at 0, 0.
     */
    double lat = 0, lng = 0;


    /**
     * Created only in onMapReady and moved later by SetMap's delayed task.
     */
    Marker marker;

    ImageView img_back;
    ImageView img_bg_head;
    ImageView img_bg_body;
    LinearLayout linear_item;
    LinearLayout linear_files;
    private LinearLayout.LayoutParams layoutParams;

    TextView txt_subject, txt_description, txt_address, txt_status, txt_category, txt_code, txt_date_1, txt_date_2;
    TextView txt_desc_admin;
    CardView card_link;
    CardView card_desc;

    int status_code;

    /**
     * File URLs of the report; starts as an empty list, then is replaced by the extras list or the
     * server's file list.
     */
    List<String> link;

    String code;
    String desc_admin;
    /**
     * Status colour text passed to Color.parseColor for the background of the status label.
     */
    String color;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trackrequests);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once, and onMapReady runs later on the main thread, either before
        // or after the report data is loaded.
        mapFragment.getMapAsync(this);

        shared=getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor=shared.edit();
        user_token=shared.getString("user_token","null");

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing key, so only an explicit 1 triggers the network
        // fetch; any other value means all details are in the extras.
        int id = bundle.getInt("id");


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
        txt_category = findViewById(R.id.txt_category);
        txt_code = findViewById(R.id.txt_code);
        txt_date_1 = findViewById(R.id.txt_date_1);
        txt_date_2 = findViewById(R.id.txt_date_2);


        link = new ArrayList<>();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Background images are URLs saved in preferences, and an empty value keeps the layout's
        // own image; disk caching is off so a changed image at the same URL is loaded again.
        String bg_header = shared.getString("bg_header", "");
        if (!bg_header.equals("")) {
            Glide.with(App.context)
                    .load(bg_header)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_head);
        }

        String bg_body = shared.getString("bg_body", "");
        if (!bg_body.equals("")) {
            Glide.with(App.context)
                    .load(bg_body)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img_bg_body);
        }

        if (id == 1) {
            code = bundle.getString("code");
            GetItem();

        } else {
            txt_subject.setText(bundle.getString("subject"));
            txt_description.setText(bundle.getString("description"));
            txt_status.setText(bundle.getString("status"));
            txt_address.setText(bundle.getString("address"));
            txt_code.setText(bundle.getString("code"));
            txt_category.setText(bundle.getString("cat_name"));
            txt_date_1.setText(bundle.getString("date1"));
            txt_date_2.setText(bundle.getString("date2"));
            status_code = bundle.getInt("status_code");
            // Coordinates arrive as strings and are parsed here, before SetMap's delayed task
            // reads them.
            lat = Double.valueOf(bundle.getString("lat"));
            lng = Double.valueOf(bundle.getString("lng"));
            color = bundle.getString("color");
            desc_admin = bundle.getString("desc_admin");
            link = bundle.getStringArrayList("link");

            Log.e(LogName, "status_code: " + status_code);
            SetMap();
        }


    }

    /**
     * Applies the loaded fields to the views, so it must run only after lat, lng, link, color and
     * desc_admin are all set.
     */
    private void SetMap() {
        // Move the marker once the map is ready; a map not ready yet puts it at lat, lng in
        // onMapReady
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // SetMap runs on the main thread (from onCreate or a Retrofit callback on
                // Android), so this Handler posts back there and the task may touch the map.
                if (mMap == null) {
                    return;
                }
                LatLng user_location = new LatLng(lat, lng);

                marker.setPosition(user_location);

                // Zoom 16 matches onMapReady, so both placements give the same view.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user_location, 16));

            }
        }, 2000);

        // Each URL becomes one CustoomFile row whose icon is picked by substring: photo.png gets
        // the image icon, clip.mp3 the play icon, and doc.pdf the download icon; matching is
        // case-sensitive, so a.PNG also falls through to the download icon.
        if (link != null && link.size() != 0) {
            for (int i = 0; i < link.size(); i++) {
                CustoomFile customFile = new CustoomFile(this);
                customFile.link = link.get(i);
                if (link.get(i).contains(".jpg") || link.get(i).contains(".png")) {
                    customFile.img_attach.setImageResource(R.drawable.ic_baseline_image_24);
                } else if (link.get(i).contains(".3GPP") || link.get(i).contains(".mp3")) {
                    customFile.img_attach.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else if (link.get(i).contains(".mp4")) {
                    customFile.img_attach.setImageResource(R.drawable.ic_baseline_videocam_24);
                } else {
                    customFile.img_attach.setImageResource(R.drawable.ic_baseline_cloud_download_24);
                }
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linear_files.addView(customFile);
            }
        } else
            card_link.setVisibility(View.GONE);

        // An empty staff note hides its card; its text is still set below.
        if (desc_admin.equals("")) {
            card_desc.setVisibility(View.GONE);
        }


        // The staff note may hold HTML markup, and html2text keeps only its visible text.
        txt_desc_admin.setText(html2text(desc_admin));
        // color must be a form Color.parseColor accepts, such as #RRGGBB.
        txt_status.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Posts the app token, the report code and the user token to report/study and handles the
     * reply on the main thread. The body's status field picks the branch: 10 fills the views and
     * calls SetMap; 1 opens RegisterActivity with activity set to 3; any other value shows the
     * server message and closes this screen.
     */
    private void GetItem() {
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ServerData.Date> call = apiInterface.report_study(App.TOKEN, code, user_token);
        call.enqueue(new Callback<ServerData.Date>() {
            @Override
            public void onResponse(Call<ServerData.Date> call, Response<ServerData.Date> response) {
                // An HTTP error status leaves the body null, so it is sent to onFailure and every
                // failed request ends the same way, with a toast and finish.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus() == 10) {
                    txt_subject.setText(response.body().getSubject());
                    txt_description.setText(response.body().getDesc());
                    txt_address.setText(response.body().getAddress());
                    txt_status.setText(response.body().getStatus_message());
                    txt_code.setText(response.body().getCode());
                    txt_category.setText(response.body().getCat_name());
                    txt_date_1.setText(response.body().getDate1());
                    txt_date_2.setText(response.body().getDate2());
                    // Files, coordinates, colour and note go into the shared fields that SetMap
                    // reads, which is why SetMap is called only after them.
                    link = response.body().getFiles();
                    lat = Double.valueOf(response.body().getLat());
                    lng = Double.valueOf(response.body().getLng());
                    status_code = response.body().getStatus_code();
                    color = response.body().getColor();
                    desc_admin = response.body().getDesc_admin();

                    SetMap();
                } else if (response.body().getStatus() == 1) {
                    Intent i = new Intent(Trackrequests.this, RegisterActivity.class);
                    i.putExtra("activity", 3);
                    startActivity(i);
                    finish();
                    // The toast uses App.context, so it still shows after this activity has
                    // finished.
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                } else {
                    new ToastMsg(App.context).toastIconError(response.body().getMessage());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ServerData.Date> call, Throwable t) {
                Log.e(LogName, t.toString());
                new ToastMsg(App.context).toastIconError(getString(R.string.internet));
                finish();
            }
        });
    }

    /**
     * Html.fromHtml removes tags and decodes entities; for example "<b>Done</b> &amp; closed"
     * becomes "Done & closed".
     */
    private static String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Creates the one marker at the current lat and lng. With extras these are already set; with a
     * fetch they may still be 0, 0 until SetMap's delayed move.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        LatLng user_location = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions().position(user_location).icon(BitmapDescriptorFactory.defaultMarker());
        marker = mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user_location, 16));
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Panning is turned off so the map stays centred on the report, while zoom gestures still
        // work.
        mMap.getUiSettings().setScrollGesturesEnabled(false);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Hands the coordinates to an outside map app through a geo: URI. For example, lat
                // 35.7 and lng 51.4 give geo:35.7,51.4?q=35.7,51.4. Returning true stops the
                // default info window and camera move.
                Uri location = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);

                Intent map_intent = new Intent(Intent.ACTION_VIEW, location);
                startActivity(map_intent);
                return true;
            }
        });
    }

    /**
     * Wraps the base context with ViewPump so that view inflation on this screen passes through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
