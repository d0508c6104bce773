/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device.
 * Only the members the app calls; it keeps markers and camera state but draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both (null / NaN = unchanged). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
