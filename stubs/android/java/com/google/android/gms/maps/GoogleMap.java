// Stand-in for Google Maps' GoogleMap: the real library needs Google Play services, which
// Robolectric and this machine don't have. It draws nothing but markers: each one is a small red
// view placed on the map's plain view relative to the camera's target. A tap on the map's view
// reaches the OnMapClickListener as the LatLng under the tap, a tap on a marker the
// OnMarkerClickListener.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<View> markerViews = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private float tapX = -1, tapY = -1;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(FrameLayout view) {
        this.view = view;
        // The last touch gives the tap's place; a click without one (performClick) is a tap at
        // the centre, that is on the camera's target.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapX = event.getX();
                tapY = event.getY();
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float x = tapX < 0 ? view.getWidth() / 2f : tapX;
                float y = tapY < 0 ? view.getHeight() / 2f : tapY;
                tapX = tapY = -1;
                if (mapClickListener != null) {
                    double scale = scale();
                    // Converts the tap linearly in degrees around the target, unlike Google Maps'
                    // Mercator projection, so taps far from the centre give other coordinates than
                    // the real map.
                    mapClickListener.onMapClick(new LatLng(
                            target.latitude - (y - view.getHeight() / 2f) / scale,
                            target.longitude + (x - view.getWidth() / 2f) / scale));
                }
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                placeMarkers();
            }
        });
    }

    /** Pixels per degree at the camera's zoom (256 px for the world at zoom 0). */
    private double scale() {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public Marker addMarker(MarkerOptions options) {
        View dot = new View(view.getContext());
        dot.setBackgroundColor(Color.RED);
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options.getPosition(), new Runnable() {
            @Override
            public void run() {
                placeMarkers();
            }
        });
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    // The returned boolean is dropped here; in Google Maps, false lets the default
                    // behaviour follow, moving the camera and showing the info window.
                    markerClickListener.onMarkerClick(marker[0]);
                }
            }
        });
        int size = (int) (16 * view.getResources().getDisplayMetrics().density);
        view.addView(dot, new FrameLayout.LayoutParams(size, size));
        markers.add(marker[0]);
        markerViews.add(dot);
        placeMarkers();
        return marker[0];
    }

    private void placeMarkers() {
        double scale = scale();
        for (int i = 0; i < markers.size(); i++) {
            LatLng p = markers.get(i).getPosition();
            View dot = markerViews.get(i);
            int half = dot.getLayoutParams().width / 2;
            dot.setTranslationX((float) (view.getWidth() / 2f + (p.longitude - target.longitude) * scale) - half);
            dot.setTranslationY((float) (view.getHeight() / 2f - (p.latitude - target.latitude) * scale) - half);
        }
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        placeMarkers();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignores the type and draws no map tiles, unlike Google Maps, which switches the shown map
     * type.
     */
    public void setMapType(int type) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
