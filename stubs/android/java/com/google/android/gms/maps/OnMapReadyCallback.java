// Stand-in for Google Maps' OnMapReadyCallback: the real library needs Google Play services,
// which Robolectric and this machine don't have.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
