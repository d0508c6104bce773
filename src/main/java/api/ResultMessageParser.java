/*
 * Copies resultMessage verbatim from a JSON object payload. Any other payload keeps the earlier
 * value, or "" on a fresh instance.
 */
package api;

import org.json.JSONObject;

public class ResultMessageParser extends BaseResponse {
	public String resultMessage = "";


    public ResultMessageParser() {
    }



    @Override
    protected void parseData(Object data) {

        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            resultMessage = obj.optString("resultMessage");
        }

    }
}
