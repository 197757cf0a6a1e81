// Stand-in for Google Maps' MarkerOptions: the real library needs Google Play services, which
// Robolectric and this machine don't have.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Ignores the icon, whereas the library's MarkerOptions keeps it for the marker it makes.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
