// Stand-in for Google Maps' BitmapDescriptor: the real library needs Google Play services, which
// Robolectric and this machine don't have. The stand-in draws every marker as a red dot.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
