/*
 * Clears alertMsg, then fills it from the JSON object's alertMsg key through
 * AppHelper.normalizeText. A null or non-object payload therefore ends with an empty alertMsg
 * rather than an earlier value.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class AlertParser extends BaseResponse {

    public String alertMsg = "";


    private void init() {
        alertMsg = "";
    }


    public AlertParser() {

    }

    protected void parseData(Object data) {
        init();
        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            alertMsg = AppHelper.normalizeText(obj.optString("alertMsg"));
        }
    }
}
