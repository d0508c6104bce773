/*
 * Copies resultMessage from a JSON object payload; any other payload leaves the previous value
 * untouched.
 */
package api;

import org.json.JSONObject;

public class ResultMessageResponse extends BaseResponse {
    public String resultMessage = "";

    public ResultMessageResponse() {
    }

    @Override
    protected void parseData(Object data) {
        if (data == null || !(data instanceof JSONObject)) return;

        resultMessage = ((JSONObject) data).optString("resultMessage");
    }

}
