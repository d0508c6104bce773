/*
 * Resets pid, otpToken and alertMsg, then reads each from the key of the same name through
 * normalizeText. Payloads that aren't JSON objects leave all three empty.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class OtpVerifyParser extends BaseResponse {

    public String pid = "";
    public String otpToken = "";
    public String alertMsg = "";


    private void init() {
        pid = "";
        otpToken = "";
        alertMsg = "";
    }


    public OtpVerifyParser() {

    }

    protected void parseData(Object data) {
        // The reset runs before the type check, so failed payloads don't keep old tokens.
        init();
        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            pid = AppHelper.normalizeText(obj.optString("pid"));
            otpToken = AppHelper.normalizeText(obj.optString("otpToken"));
            alertMsg = AppHelper.normalizeText(obj.optString("alertMsg"));
        }
    }
}
