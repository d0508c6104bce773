/*
 * Builds a list of StoreLocation entries from the locationList array in response data. It
 * normalizes each text value and keeps only entries that have coordinates. Entries are appended to
 * stores in array order.
 */
package api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;
import model.StoreLocation;

public class StoreLocationList extends BaseResponse 
{
	public ArrayList stores = new ArrayList();

	@Override
	protected void parseData(Object data) 
	{
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject) data;
			JSONArray list = json.optJSONArray("locationList");
			// A missing locationList returns without touching stores.
			if(list == null) return;
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject item = list.optJSONObject(i);
				if(item == null) continue;
				
				StoreLocation loc = new StoreLocation();
				loc.address = AppHelper.normalizeText(item.optString("storeAddress"));
				loc.latitude = AppHelper.normalizeText(item.optString("latitude"));
				loc.longitude = AppHelper.normalizeText(item.optString("longitude"));
				loc.locationName = AppHelper.normalizeText(item.optString("locationName"));
				loc.operateTime = AppHelper.normalizeText(item.optString("operateTime"));
				loc.phoneNumber = AppHelper.normalizeText(item.optString("phoneNumber"));
				
				// skip entries without usable coordinates
				if(loc.latitude.isEmpty() || loc.latitude.equals("0") || loc.longitude.isEmpty() || loc.longitude.equals("0"))
					continue;
				
				stores.add(loc);
			}
		}
	}
	
}
