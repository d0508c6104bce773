/*
 * Reads newQuota from a JSON object payload; any other payload leaves the earlier value.
 */
package api;

import org.json.JSONObject;

public class QuotaResponse extends BaseResponse {
    public String newQuota = "";

    @Override
    protected void parseData(Object data) {
        if (data != null && (data instanceof JSONObject)) {
            newQuota = ((JSONObject) data).optString("newQuota");
        }
    }
}
