/*
 * Each field copies the key of the same name verbatim, with no normalizeText.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Reads device capability fields and publishes itself as AppHelper.deviceInfo after parsing.
 */
public class DeviceParser extends BaseResponse {

	public String deviceModel = "";
	public String deviceName = "";
	public String osVersion = "";
	public String osSupported = "";
	public String deviceSupported = "";
	public String wording = "";
	public String tariff5gUrl = "";
	public String phone5gPromoUrl = "";
	public String signal5gUrl = "";

	
    public DeviceParser() {
    }


    @Override
    protected void onParsed() {
    	// Runs the base hook, then publishes this instance as the global, so the latest parse
    	// wins.
    	super.onParsed();
    	AppHelper.deviceInfo = this;
    }
    
    protected void parseData(Object data) {

    	// There is no reset, so a null or non-object payload keeps earlier values.
    	if(data != null && data instanceof JSONObject){
    		
  		    // optString returns "" for missing keys instead of throwing. The catch only prints the
  		    // trace, and fields assigned before a failure stay set.
  		    try {
        		deviceModel = ((JSONObject)data).optString("deviceModel");
        		deviceName = ((JSONObject)data).optString("deviceName");
        		osVersion = ((JSONObject)data).optString("osVersion");
        		osSupported = ((JSONObject)data).optString("osSupported");
        		deviceSupported = ((JSONObject)data).optString("deviceSupported");
        		wording = ((JSONObject)data).optString("wording");
        		tariff5gUrl = ((JSONObject)data).optString("tariff5gUrl");
        		phone5gPromoUrl = ((JSONObject)data).optString("phone5gPromoUrl");
        		signal5gUrl = ((JSONObject)data).optString("signal5gUrl");
            } catch (Exception ex){
           	    ex.printStackTrace();
            }
    	}
    }
}
