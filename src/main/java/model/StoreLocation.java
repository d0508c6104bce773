/*
 * Store record; the coordinates stay strings as received, and marker stays null until the store is
 * placed on a map.
 */
package model;

import com.google.android.gms.maps.model.Marker;

/**
 * A service store (StoreLocationList) and, once shown on the map, its marker.
 */
public class StoreLocation {
    public String address = "";
    public String latitude = "";
    public String longitude = "";
    public String locationName = "";
    public String operateTime = "";
    public String phoneNumber = "";
    public Marker marker = null;
}
