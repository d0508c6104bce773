/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device.
 * Only the members the app calls; it keeps markers and camera state but draws no map.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
