/*
 * Copies six promotion strings verbatim from a JSON object payload. There is no reset, so any
 * other payload keeps earlier values, or "" on a fresh instance.
 */
package api;

import org.json.JSONObject;

public class VoladdParser extends BaseResponse {

	public String projectDesc = "";
	public String effectiveDateText = "";
	public String offerContent = "";
	public String showVoladd = "";
	public String voladdTitle = "";
	public String voladdDesc = "";


	
    
    
    public VoladdParser() {
    }
    

    
    @Override
    protected void parseData(Object data) {
    	if(data != null && data instanceof JSONObject){
    		JSONObject obj = (JSONObject)data;

    		projectDesc = obj.optString("projectDesc");
    		effectiveDateText = obj.optString("effectiveDateText");
    		offerContent = obj.optString("offerContent");
    		// showVoladd stays a string, and callers decide which value means shown.
    		showVoladd = obj.optString("showVoladd");


    		voladdTitle = obj.optString("voladdTitle");
    		voladdDesc = obj.optString("voladdDesc");
    	}
    }
}
