/*
 * Stand-in for Google Maps (a renderer on Play services, which no machine here has): only the
 * members that the app calls, with markers and info windows shown as plain views.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
