// Stand-in for Google Maps' BitmapDescriptorFactory: the real library needs Google Play services,
// which Robolectric and this machine don't have.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * Returns a new descriptor that holds no image, whereas the library's defaultMarker carries
     * the default marker bitmap.
     */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
