/*
 * Drives ServiceLocationActivity under Robolectric and checks its map by reading the GoogleMap's
 * private fields instead of drawing anything. openMap starts the app, clears the static
 * AppHelper.currentLocation and can grant fine location before it opens the page, so each test
 * starts with no known position. markers and marker read the map's marker list. The tests wait for
 * the five store markers, then fire location and button events through the listeners stored on the
 * map. They check the results through dialogs, started intents and Backend's request log.
 */
package com.oblemex.activity.servicelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppHelper;
import backend.Backend;
import support.AppTest;

/**
 * Store map (K1). Nothing in the app opens ServiceLocationActivity (the "location" action goes to
 * the configured LOCATION entry), so the tests open it directly from a started app. The maps
 * stand-in draws nothing: the tests read its markers and call its listeners as the map would.
 */
public class ServiceLocationJobsTest extends AppTest {

    /**
     * Reads the map's private "markers" field by reflection. The tests also index it by position,
     * as get(5) does for the marker added after the five stores.
     */
    static List<Marker> markers(GoogleMap map) {
        return ReflectionHelpers.getField(map, "markers");
    }

    /**
     * Returns the first marker whose title matches exactly, or null when none does, so a missing
     * store fails at the caller's next dereference; title must not be null.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker m : markers(map)) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    static ServiceLocationActivity openMap(boolean permitted) {
        startApp();
        // Cleared because a position left by an earlier test would give the page a location before
        // any callback.
        AppHelper.currentLocation = null;
        // With permitted false nothing is granted, so the page has to ask for the permission, as
        // locationPermissionRefused checks.
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return open(ServiceLocationActivity.class, new Intent());
    }

    @Test
    public void nearestStoresThenDial() {
        // GPS is enabled before the page opens; with both providers off the page shows the GPS
        // prompt instead (see locationOffPromptsForGps).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceLocationActivity page = openMap(true);
        GoogleMap map = ReflectionHelpers.getField(page, "map");
        // The store markers arrive after the page loads its stores, so the test polls until there
        // are five.
        waitUntil(() -> markers(map).size() == 5);
        // The snippet joins address, opening hours and phone with newlines; the phone part is what
        // the info-window click dials below.
        assertEquals("臺北市信義區松仁路50號\n11:00-21:00\n02-2700-0001", marker(map, "信義門市").getSnippet());

        // The device reports where it is, and the user taps the my-location button.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0400);
        here.setLongitude(121.5600);
        // The position has to be reported before the button is tapped; the button handler then
        // adds the "me" marker as the sixth entry, index 5.
        ReflectionHelpers.<GoogleMap.OnMyLocationChangeListener>getField(map, "myLocationChangeListener").onMyLocationChange(here);
        ReflectionHelpers.<GoogleMap.OnMyLocationButtonClickListener>getField(map, "myLocationButtonClickListener").onMyLocationButtonClick();
        assertEquals("你目前所在位置", markers(map).get(5).getTitle());

        // The nearest-store button opens an AlertDialog list; each row's text is read by building
        // the row view from the adapter with a null convertView.
        page.findViewById(R.id.nearsvcenterbtn).performClick();
        AlertDialog nearest = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = nearest.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString());
        }
        // For the position 25.0400, 121.5600 set above, three stores are listed in this order.
        assertEquals(List.of("信義門市", "大安門市", "板橋門市"), names);
        // Choosing row 0 shows that store's info window, seen through the marker's infoWindowShown
        // field.
        shadowOf(nearest).clickOnItem(0);
        Marker store = marker(map, "信義門市");
        assertTrue(ReflectionHelpers.<Boolean>getField(store, "infoWindowShown"));

        // Clicking the info window starts ACTION_DIAL with "tel:" plus the phone from the snippet,
        // which opens the dialer without placing a call.
        ReflectionHelpers.<GoogleMap.OnInfoWindowClickListener>getField(map, "infoWindowClickListener").onInfoWindowClick(store);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-2700-0001", dial.getDataString());
    }

    @Test
    public void addressSearchAsksForTheStoresNearItsZipCode() throws Exception {
        ServiceLocationActivity page = openMap(true);
        GoogleMap map = ReflectionHelpers.getField(page, "map");
        waitUntil(() -> markers(map).size() == 5);

        page.findViewById(R.id.addressSearchbtn).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // The form is the first child of the dialog's content view. Its children are taken by
        // index (0 city spinner, 2 address field, 3 submit), so a view added ahead of them shifts
        // these indexes.
        ViewGroup form = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        Spinner city = (Spinner) form.getChildAt(0);
        for (int i = 0; i < city.getCount(); i++) {
            if ("新竹市".equals(city.getItemAtPosition(i))) {
                city.setSelection(i);
            }
        }
        // Spinner selection callbacks are posted to the main looper, so idling lets the city
        // choice take effect before the address is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.getChildAt(2)).setText("光復路二段10號");
        ((Button) form.getChildAt(3)).performClick();
        assertFalse(search.isShowing());
        // The search is checked through the request it sends: some request's params must carry
        // zipCode "300" for this city and address.
        waitUntil(() -> Backend.requests().stream().anyMatch(r -> "300".equals(r.optJSONObject("params").optString("zipCode"))));
        // The nearest button is enabled again once the search finishes, so the test waits for that
        // before it ends.
        waitUntil(() -> page.findViewById(R.id.nearsvcenterbtn).isEnabled());
    }

    /** Location refused: the map stays on its default view with no "me" marker and no nearest list. */
    @Test
    public void locationPermissionRefused() {
        ServiceLocationActivity page = openMap(false);
        GoogleMap map = ReflectionHelpers.getField(page, "map");
        // 1220 is the request code the page uses when it asks for location.
        assertEquals(1220, shadowOf(page).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests, so the denial is delivered by calling
        // the callback directly.
        page.onRequestPermissionsResult(1220, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        waitUntil(() -> markers(map).size() == 5);
        assertFalse(ReflectionHelpers.<Boolean>getField(map, "myLocationEnabled"));
        // With no position the camera stays at its default zoom of 7.
        assertEquals(7f, ReflectionHelpers.<Float>getField(map, "cameraZoom"), 0);
        // Counting shown dialogs before and after the click proves that the nearest button opens
        // nothing when there is no position.
        int before = ShadowDialog.getShownDialogs().size();
        page.findViewById(R.id.nearsvcenterbtn).performClick();
        assertEquals(before, ShadowDialog.getShownDialogs().size());
    }

    /** Location allowed but turned off: the code's own prompt to turn GPS on. */
    @Test
    public void locationOffPromptsForGps() {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers are turned off, so no location source is enabled when the page opens.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openMap(true);
        // The prompt is found by its message text among all shown dialogs, because dialogs from
        // earlier steps may still be listed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) != null
                && "你的GPS未啟動，是否開啟GPS功能".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
    }
}
