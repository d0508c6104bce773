/*
 * Copies the "greeting" and "status" strings from a JSONObject payload; any other payload leaves
 * both fields unchanged.
 */
package api;

import org.json.JSONObject;

public class GreetingInfo extends BaseResponse {
    public String greeting = "";
    public String status = "";

    @Override
    protected void parseData(Object data) {
        if ((data != null) && (data instanceof JSONObject)) {
            JSONObject obj = (JSONObject) data;
            greeting = obj.optString("greeting");
            status = obj.optString("status");
        }
    }
}
