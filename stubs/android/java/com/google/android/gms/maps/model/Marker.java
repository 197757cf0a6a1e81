// Stand-in for Google Maps' Marker: the real library needs Google Play services, which
// Robolectric and this machine don't have. The marker is a small red view on the map's view,
// placed by GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final Runnable moved;

    /** Made by GoogleMap.addMarker; moved places the marker's view again. */
    public Marker(LatLng position, Runnable moved) {
        this.position = position;
        this.moved = moved;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        moved.run();
    }

    public LatLng getPosition() {
        return position;
    }
}
