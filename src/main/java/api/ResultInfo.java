/*
 * Reads only resultMessage from a JSONObject payload and leaves it unchanged otherwise.
 */
package api;

import org.json.JSONObject;

public class ResultInfo extends BaseResponse {
    public String resultMessage = "";

    @Override
    protected void parseData(Object data) {
        if ((data != null) && (data instanceof JSONObject)) {
            // Exceptions are printed and not rethrown, so parsing never fails from here.
            try {
                JSONObject obj = (JSONObject) data;
                resultMessage = obj.optString("resultMessage");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
