// Stand-in for Google Maps' UiSettings: the real library needs Google Play services, which
// Robolectric and this machine don't have. The stand-in map has no gestures, so these do nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
