/*
 * Turns each object in the data array into a MessageItem, with read true only when the normalized
 * "readStatus" is "Y".
 */
package api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * The data here is a JSON array, not an object. Publishes itself through
 * AppHelper.notificationList.
 */
public class NotificationListResponse extends BaseResponse {
	public ArrayList notifications;
	
	public NotificationListResponse() {
		super();
		notifications = new ArrayList();
	}
	
	@Override
	protected void onParsed() {
		super.onParsed();
		AppHelper.notificationList = this;
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j2;
		
		// Data that is not an array, including an object, leaves the list unchanged.
		if(obj == null || !(obj instanceof JSONArray))
			return;
		
		JSONArray j1 = (JSONArray)obj;
		
		// Items are appended to the existing list; nothing in this class clears it between parses.
		for(int i = 0; i < j1.length(); i++) {
			j2 = j1.optJSONObject(i);
		
			// Elements that are not objects are skipped rather than turned into empty items.
			if(j2 == null)
				continue;
		
			MessageItem item = new MessageItem();
			item.seq = j2.optString("seq");
			item.title = j2.optString("title");
			item.body = j2.optString("body");
			item.action = j2.optString("action");
			item.actionParam = j2.optString("actionParam");
			item.read = AppHelper.normalizeText(j2.optString("readStatus")).equals("Y");
			item.createTime = j2.optString("createTime");
			notifications.add(item);
		}
	}
}
