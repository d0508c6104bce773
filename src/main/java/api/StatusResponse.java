/*
 * Reads status from a JSON object payload; any other payload leaves the earlier value.
 */
package api;

import org.json.JSONObject;

public class StatusResponse extends BaseResponse {
    public String status = "";

    @Override
    protected void parseData(Object data) {
        if (data != null && (data instanceof JSONObject)) {
            status = ((JSONObject) data).optString("status");
        }
    }
}
