/*
 * Stand-in for Google Maps (a renderer on Play services, which no machine here has): only the
 * members that the app calls, with markers and info windows shown as plain views.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
