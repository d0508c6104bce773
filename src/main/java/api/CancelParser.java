/*
 * Copies errCode and showCancelButton verbatim from a JSON object payload. With no reset, any
 * other payload keeps the values from an earlier parse.
 */
package api;

import org.json.JSONObject;

public class CancelParser extends BaseResponse {
    public String errCode = "";
    public String showCancelButton = "";

    public CancelParser() {
    }

    protected void parseData(Object data) {
        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;

            errCode = obj.optString("errCode");
            showCancelButton = obj.optString("showCancelButton");
        }
    }
}
