/*
 * Copies four strings from a JSONObject payload without normalizing them.
 */
package api;

import org.json.JSONObject;

public class OtpInfo extends BaseResponse {
    public String pid = "";
    public String otpCount = "";
    public String sysOtpCount = "";
    public String showButton = "";

    @Override
    protected void parseData(Object data) {
        // instanceof is false for null, so this single check also covers a null payload.
        if (!(data instanceof JSONObject)) {
            return;
        }
        JSONObject obj = (JSONObject) data;
        pid = obj.optString("pid");
        otpCount = obj.optString("otpCount");
        sysOtpCount = obj.optString("sysOtpCount");
        showButton = obj.optString("showButton");
    }
}
