/*
 * Shows service stores on a map and lets the user find the ones nearest to them or to a searched
 * address. On layout the map is requested asynchronously and an encrypted POST loads every store;
 * onResult routes the reply by request code, so markers are drawn either then or in onMapReady,
 * whichever finishes last. A search dialog returns an address whose zip code triggers a second
 * query, and the address is geocoded to a point. Distances from the user's position or that point
 * fill nearestList, which the nearest button turns into a dialog of the three closest stores. The
 * map, the two store lists and nearestList are shared fields touched by all these callbacks.
 */
package com.oblemex.activity.servicelocation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import app.dialog.OnAddressSelectedListener;

import d7.NearestServiceDialog;

import api.ApiClient;
import api.StoreLocationList;

import model.Address2;
import model.StoreLocation;

import i1.MapInfoWindowAdapter;

import net.HttpResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.util.AppSession;
import app.util.ApiUrls;
import app.util.PermissionHelper;

public class ServiceLocationActivity extends BaseActivity implements OnMapReadyCallback {
	
	/**
	 * One row of the nearest-store dialog; distance is in meters and is shown divided by 1000 as
	 * kilometers.
	 */
	class NearbyItem {
		String name;
		String address;
		double distance;
	}
	/**
	 * Pairs a position in the store list passed to updateNearestList with that store's distance in
	 * meters, so sorting keeps the link to the store.
	 */
	class DistanceEntry {
		int index;
		double distance;
	}
	
	/**
	 * Equatorial radius in meters, so every distance from haversineDistance is in meters.
	 */
	private final double earthRadius = 6378.137e3;
	private Marker areaMarker = null;
	private Marker myMarker = null;
	private Button nearButton;
	private Button searchButton = null;
	/**
	 * Set by addressCallback before the zip query is sent and read again by showZipResults when
	 * the reply arrives, so it must hold the address behind the latest query.
	 */
	private Address2 searchAddress = new Address2();
	private GoogleMap map = null;
	/**
	 * Full list from the load-all request; markers exist only for these stores, and the dialog's
	 * click handler searches here by name.
	 */
	private List<StoreLocation> allRetailers = null;
	/**
	 * List the nearest dialog indexes into; it equals allRetailers after loading or the location
	 * button, and the zip result list after a search.
	 */
	private List<StoreLocation> shownRetailers = null;
	private float zoomLevel = 11.f;
	private Dialog nearestDialog = null;
	/**
	 * Null means there is nothing to show: no stores, or the searched address could not be
	 * geocoded.
	 */
	private List<DistanceEntry> nearestList = null;
	/**
	 * Orders entries by ascending distance, for example e1 = 1200 and e2 = 300 gives 1, so the 300
	 * m entry comes first.
	 */
	Comparator distanceComparator = new Comparator() {

		public int compareByDistance(DistanceEntry e1, DistanceEntry e2) {
			if (e2.distance > e1.distance) {
				return -1;
			} else if (e2.distance == e1.distance) {
				return 0;
			}
			return 1;
		}
		
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByDistance((DistanceEntry)arg0, (DistanceEntry)arg1);
		}
	};
	
	/**
	 * Receives the address picked in the search dialog; only its zip code goes to the server, the
	 * rest is kept for geocoding.
	 */
	private OnAddressSelectedListener addressCallback = new OnAddressSelectedListener() {
		@Override
		public void onAddressSelected(Object address) {

			searchAddress = (Address2)address;
			String zip = searchAddress.zip;
			
			queryByZipCode(zip);
			
		}
	};
	
	public ServiceLocationActivity() {
		// Page id read by BaseActivity.
		currentPageId = "APP0203";
	}
	
	/**
	 * Rebuilds nearestList from the given stores, reusing the list object; a null store list
	 * clears it instead of leaving stale entries.
	 */
	private void updateNearestList(double lat, double lng, List<StoreLocation> stores) {
		
		if (stores != null) {
			if (nearestList == null) {
				nearestList = new ArrayList<DistanceEntry>();
			} else {
				nearestList.clear();
			}
			int count = 0;
			for (StoreLocation loc : stores) {

				DistanceEntry e = new DistanceEntry();
				e.index = count;
				// Coordinates come as strings and are parsed per store, so a malformed latitude or
				// longitude throws NumberFormatException here.
				e.distance = haversineDistance(lat, lng, Float.parseFloat(loc.latitude), Float.parseFloat(loc.longitude));
				nearestList.add(e);
				count ++;				
			}
			
			// sort
			Collections.sort(nearestList, distanceComparator);
			
		} else {
			nearestList = null;
		}
	}
	
	/**
	 * Builds the inner JSON with msisdn and osType, encrypts it with AppHelper.aesEncrypt and
	 * wraps the ciphertext with a module name; the reply arrives in onResult as type 5008.
	 */
	private void loadAllRetailers() {
		showProgressDialog("讀取門市資料...");
		
	    JSONObject js1 = new JSONObject();
	    JSONObject js2 = new JSONObject();
	    
		try {
			
			js1.put("msisdn", AppSession.msisdn);
			js1.put("osType", "2");
		    
			String aes = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", js1.toString());
		    
		    	js2.put("moduleName", "app");
		    	js2.put("data", aes);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Request code 5008 is what onResult tests to send the reply to showRetailers.
		ApiClient.sendRequest(5008, this, ApiUrls.getLocationListUrl(), "POST",
				js2,
				null);		
	}

	
	/**
	 * Same payload as loadAllRetailers plus the zip code; the reply comes back as type 5009 and
	 * goes to showZipResults.
	 */
	private void queryByZipCode(String zipCode) {
		
		showProgressDialog("讀取門市資料...");
		
	    JSONObject js1 = new JSONObject();
	    JSONObject js2 = new JSONObject();
		try {
			
			js1.put("msisdn", AppSession.msisdn);
			js1.put("osType", "2");
		    js1.put("zipCode", zipCode);
			String aes = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", js1.toString());
			
			js2.put("moduleName", "app");
			js2.put("data", aes);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		ApiClient.sendRequest(5009, this, ApiUrls.getLocationListUrl(), "POST",
				js2,
				null);		
		
	}
	
	private LatLng geocodeAddress(Address2 address) {
		// City, state and street are joined with no separators to form the geocoder query.
		String searchStr = address.city + address.state + address.address;
		
		Geocoder coder = new Geocoder(this, Locale.getDefault());
		try {
			// Asks for up to five matches but only the first is used.
			List<android.location.Address> addressList = coder.getFromLocationName(searchStr, 5);
			if (addressList != null && addressList.size() > 0) {
				
				android.location.Address loc = addressList.get(0);
				double lat = loc.getLatitude();
				double lng = loc.getLongitude();
				
				return new LatLng(lat, lng);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null on no match or an IOException from the geocoder; callers treat it as a failed
		// search.
		return null;
	}
	
	/**
	 * Great-circle distance in meters between two degree coordinates; for example two points 0.01
	 * degrees of latitude apart on one meridian give dlat 1.745e-4 rad, h about 7.6e-9 and
	 * distance about 1113 m.
	 */
	private double haversineDistance(double lat1, double lng1, double lat2, double lng2) {
		
		double c = Math.PI / 180;
		lat1 *= c;
		lng1 *= c;
		lat2 *= c;
		lng2 *= c;
		
		double dlat = lat1 - lat2;
		double dlng = lng1 - lng2;
		
		double sinlat = Math.pow(Math.sin(dlat / 2), 2);
		double sinlng = Math.pow(Math.sin(dlng / 2), 2);
		
		double h = sinlat + (Math.cos(lat1) * Math.cos(lat2) * sinlng);
		
		double distance = 2 * earthRadius * Math.asin(Math.sqrt(h));
		
		return Math.round(distance * 10000L) / 10000L;
	}
	
	private void showRetailers(List<StoreLocation> stores) {
		allRetailers = stores;
		shownRetailers = stores;
		// The nearest button is enabled only when at least one store came back.
		nearButton.setEnabled(stores.size() > 0);
		// Without a map, only the lists are stored; onMapReady calls this again with allRetailers
		// so the markers still get drawn.
		if (map == null) {
			return;
		}
		for (StoreLocation loc : stores) {
			LatLng pos = new LatLng(Double.parseDouble(loc.latitude), Double.parseDouble(loc.longitude));
			// The marker is stored on the store so the dialog click can open its info window; the
			// snippet's three newline-separated parts are what the info window click splits to
			// find the phone number.
			loc.marker = map.addMarker(new MarkerOptions().position(pos).title(loc.locationName)
					.snippet(loc.address + "\n" + loc.operateTime + "\n" + loc.phoneNumber)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.google_map_retailer_small)));
		}
		
		showMyLocation();
	}
	
	/**
	 * Places the single search marker, centers the camera on it and ranks shownRetailers by
	 * distance from it.
	 */
	private void showSearchResult(LatLng loc, String locName) {
		
		if (areaMarker != null) {
			// delete previous marker
			areaMarker.remove();
		}
		
		areaMarker = map.addMarker(new MarkerOptions().position(loc)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.google_map_area)));
		areaMarker.setTitle(locName);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, zoomLevel));
		
		// update nearest info
		updateNearestList(loc.latitude, loc.longitude, shownRetailers);
	}
	
	/**
	 * Uses map without a null check, so it must run only after onMapReady; does nothing while no
	 * location has been reported yet.
	 */
	private void showMyLocation() {
		if (AppHelper.currentLocation != null) {
			
			if (myMarker == null) {
				myMarker = map.addMarker(new MarkerOptions().position(AppHelper.currentLocation)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.google_map_me))
						.title("你目前所在位置")
						.snippet(""));
			} else {
				myMarker.setPosition(AppHelper.currentLocation);
			}
			// Ranking uses allRetailers, while the dialog reads entries through shownRetailers.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppHelper.currentLocation, zoomLevel));
			// update nearest info
			updateNearestList(AppHelper.currentLocation.latitude, AppHelper.currentLocation.longitude, allRetailers);

		}
	}
	
	/**
	 * Zip results replace shownRetailers but get no markers of their own; they are ranked against
	 * the geocoded search address.
	 */
	private void showZipResults(List<StoreLocation> stores) {
		shownRetailers = stores;
		nearButton.setEnabled(stores.size() > 0);
		// show point on map
		LatLng loc = geocodeAddress(searchAddress);
		if (loc != null) {
			showSearchResult(loc, searchAddress.city + searchAddress.state + searchAddress.address);
		} else {
			// A failed geocode clears the ranking so the nearest dialog shows nothing rather than
			// distances from an earlier point.
			nearestList = null;
		}
	}
	
	/**
	 * Builds a dialog of at most three stores from nearestList; nothing is shown when the list is
	 * null or yields no rows.
	 */
	private void showNearestDialog() {
		
		List<NearbyItem> data = new ArrayList<NearbyItem>();
		if (nearestList != null) {
			// i <= 2 caps the rows at three, so with five entries only indexes 0, 1 and 2 are
			// read.
			for (int i = 0; i < nearestList.size() && i <= 2; i++) {
				DistanceEntry e = nearestList.get(i);
				
				// An index past the end of shownRetailers stops the loop, keeping only the rows
				// built so far.
				if (shownRetailers != null && e.index < shownRetailers.size()) {
					StoreLocation loc = shownRetailers.get(e.index);
					
					NearbyItem item = new NearbyItem();
					item.name = loc.locationName;
					item.address = loc.address;
					item.distance = e.distance;
					
					data.add(item);
				} else {
					break;
				}
			}
			
			if (data.size() > 0) {
				
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("最近門市");
				// Resource id 0 is passed because getView inflates its own row layout each time
				// rather than using the adapter's.
				ArrayAdapter<NearbyItem> adapter = new ArrayAdapter<NearbyItem>(this, 0, data) {
					
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						LayoutInflater i = LayoutInflater.from(ServiceLocationActivity.this);
						View rowView = i.inflate(R.layout.dialog_near_service_center, null);
						if (rowView != null) {
							NearbyItem item = data.get(position);
							
							TextView tv = (TextView)rowView.findViewById(R.id.text1);
							tv.setText(item.name);
							
							tv = (TextView)rowView.findViewById(R.id.text2);
							tv.setText(item.address);
							
							tv = (TextView)rowView.findViewById(R.id.text3);
							// Meters to kilometers with one decimal, for example 1113.2 becomes
							// "1.1km".
							tv.setText(String.format("%.1fkm", item.distance / 1000));
						}
						return rowView;
					}
					
				};
				
				// Matches the tapped row to a store by name in allRetailers, where the markers
				// live, then opens its info window and centers on it; only the first name match is
				// used.
				DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = data.get(which).name;
						for (int i = 0; allRetailers != null && i < allRetailers.size(); i++) {
							StoreLocation loc = allRetailers.get(i);
							if (loc.locationName.equals(name)) {
								loc.marker.showInfoWindow();
								map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc.marker.getPosition(), zoomLevel));
								break;
							}
						}
					}
				};
				
				b.setAdapter(adapter, cl);
				b.create();
				TextView tv = new TextView(this);
				tv.setText("最近門市");
				tv.setBackgroundColor(Color.rgb(0x87, 0x28, 0x6e));
				tv.setPadding(10, 15, 15, 10);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(22);

				b.setCustomTitle(tv);
				AlertDialog dialog = b.show();
				try {
	                // The title divider is looked up by name and tinted to blend with the custom
	                // title; any failure, such as a missing view, is caught and only printed.
	                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	                View divider = dialog.findViewById(dividerId);
	                divider.setBackgroundColor(Color.TRANSPARENT);    
	           } catch (Exception e) {
	        	   e.printStackTrace();
	           }

			}
		}
	}
	
	/**
	 * Centers on the last known location at zoom 11 or on a fixed point at zoom 7, then animates
	 * the zoom separately from the instant move.
	 */
	private void moveCameraToDefault() {
		CameraUpdate cu;
		CameraUpdate zu;
		if (AppHelper.currentLocation == null) {
			cu = CameraUpdateFactory.newLatLng(new LatLng(23.552679, 120.967653));	// default to center of taiwan
			zu = CameraUpdateFactory.zoomTo(7);
		} else {
			cu = CameraUpdateFactory.newLatLng(AppHelper.currentLocation);
			zu = CameraUpdateFactory.zoomTo(11);
		}
		map.moveCamera(cu);
		map.animateCamera(zu);
	}
	
	@Override
	public void onResult(int type, HttpResult result) {
		// 5008 is the full-store reply and 5009 the zip reply; both close the progress dialog
		// first, and a code other than "00000" disables the nearest button and shows the server
		// message.
		if (type == 5008) {
			dismissProgressDialog();

			StoreLocationList list = new StoreLocationList();
			list.parse(result.body);
			
			if (list.code.equals("00000")) {
				showRetailers(list.stores);
			} else {
				shownRetailers = null;
				nearButton.setEnabled(false);
				showAlert("提醒", list.message);
			}
			
		} else if (type == 5009) {
			dismissProgressDialog();
			
			StoreLocationList list = new StoreLocationList();
			list.parse(result.body);
			
			if (list.code.equals("00000")) {
				showZipResults(list.stores);
			} else {
				shownRetailers = null;
				nearButton.setEnabled(false);
				showAlert("提醒", list.message);
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		if (map != null) {
			
			this.map = map;
			
			map.setInfoWindowAdapter(new MapInfoWindowAdapter(getLayoutInflater()));
			
			// Location features start only if permission already exists; otherwise
			// onRequestPermissionsResult enables them after the request below.
			if (PermissionHelper.hasLocationPermission(this)) {
				map.setMyLocationEnabled(true);
				if (!AppHelper.isLocationEnabled(this)) {
					AppHelper.showGpsSettingsDialog(this);
				}
			}
			
			// Missing permissions are asked for with code 1220, which onRequestPermissionsResult
			// checks.
			String [] needPermissions = PermissionHelper.getMissingPermissions(this, PermissionHelper.DEFAULT_PERMISSIONS,
					new String[] {"android.permission.READ_PHONE_STATE"});
            if (needPermissions.length != 0) {
                PermissionHelper.requestPermissions(this, 1220, needPermissions);
            }			

			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

				@Override
				public boolean onMyLocationButtonClick() {
					shownRetailers = allRetailers;
					showMyLocation();
					nearButton.setEnabled(true);
					// Returning false lets the map also run its default move to the user's
					// position.
					return false;
				}
			});
			
			// Every fix is kept in AppHelper.currentLocation, which showMyLocation and
			// moveCameraToDefault read later.
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				
				@Override
				public void onMyLocationChange(Location location) {
					
					AppHelper.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
				}
			});
			
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker m) {
					
					String info = m.getSnippet();
					if (info != null) {
						// String.split drops trailing empty strings, so a blank phone part gives
						// fewer than three parts and no dial.
						String [] parts = info.split("\n");
						if (parts.length == 3 && !parts[2].trim().equals("")) {
							// has tel
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parts[2])));
						}
					}
				}
			});
			
			// Redraws stores that were loaded before the map was ready.
			moveCameraToDefault();
			if (allRetailers != null) {
				showRetailers(allRetailers);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int selfId = view.getId();
		if (selfId == nearButton.getId()) {
			// nearby dialog
			showNearestDialog();
		} else if (selfId == searchButton.getId()) {
			// search
			nearestDialog.show();
		} else {
			super.onClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Result code read by BaseActivity when this page finishes.
		resultCode = 1;
		onLayoutReady();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String [] permissions,
	        int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	
	    // Code 1220 matches the request made in onMapReady, so map is already set when this runs.
	    if (requestCode == 1220) {
	        if (PermissionHelper.hasLocationPermission(this)) {
	    		map.setMyLocationEnabled(true);
	    		if (!AppHelper.isLocationEnabled(this)) {
	    			AppHelper.showGpsSettingsDialog(this);
	    		}
	        }
	    }
	}	

	@Override
	public void onLayoutReady() {
		setContentLayout(R.layout.activity_service_location);
		SupportMapFragment map = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.sc_map);
		// onMapReady runs later, possibly after the store reply, which is why both paths can draw
		// markers.
		map.getMapAsync(this);
		
		nearButton = (Button)findViewById(R.id.nearsvcenterbtn);
		nearButton.setOnClickListener(this);
		
		searchButton = (Button)findViewById(R.id.addressSearchbtn);
		searchButton.setOnClickListener(this);
		
		// The search dialog reports its choice through addressCallback, which starts the zip
		// query.
		nearestDialog = new NearestServiceDialog(this, dataHelper, addressCallback);
		
		// Sent before the map is ready, so the reply may arrive first and skip marker drawing.
		loadAllRetailers();
		
	}	
}
