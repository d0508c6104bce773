/*
 * Holds the device model, name, texts and two URLs from the response's data object, plus an LTE
 * flag.
 */
package api;

import org.json.JSONObject;

public class DeviceInfoResponse extends BaseResponse {
	public String deviceModel;
	public String deviceName;
	public String wording;
	public String notice;
	public String knowUrl;
	public String settingUrl;
	public boolean lte;

	public DeviceInfoResponse() {
		super();
		deviceModel = "";
		deviceName = "";
		wording = "";
		notice = "";
		knowUrl = "";
		settingUrl = "";
		lte = false;
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j1;
		
		if(obj == null || !(obj instanceof JSONObject))
			return;
		
		j1 = (JSONObject)obj;
		
		try {
			deviceModel = j1.optString("deviceModel");
			deviceName = j1.optString("deviceName");
			wording = j1.optString("wording");
			notice = j1.optString("notice");
			knowUrl = j1.optString("knowUrl");
			settingUrl = j1.optString("settingUrl");
			// Only the exact string "Y" sets lte; a missing key or any other value gives false.
			lte = j1.optString("isLTE").equals("Y");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
