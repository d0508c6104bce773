/*
 * Copies the notice key of a JSON object payload into notice. Any other payload leaves the
 * previous value, or "" on a fresh instance.
 */
package api;

import org.json.JSONObject;

public class NoticeParser extends BaseResponse {

	public String notice = "";

	

    
    public NoticeParser() {
    }

    

    
    @Override
    protected void parseData(Object data) {
    	if(data != null && data instanceof JSONObject){
    		JSONObject obj = (JSONObject)data;
    		notice = obj.optString("notice");
    	}
    }
}
