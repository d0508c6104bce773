/*
 * parseData first clears all five strings through init. It then fills each from the key of the
 * same name through normalizeText, so a null or non-object payload ends with every field empty.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class OtpParser extends BaseResponse {

    public String pid = "";
    public String resendToken = "";
    public String otpCount = "";
    public String sysOtpCount = "";
    public String showButton = "";


    /**
     * Called first in parseData so that no value from an earlier response survives a new parse.
     */
    private void init() {
        pid = "";
        resendToken = "";
        otpCount = "";
        sysOtpCount = "";
        showButton = "";
    }


    public OtpParser() {

    }

    protected void parseData(Object data) {
        init();
        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            pid = AppHelper.normalizeText(obj.optString("pid"));
            resendToken = AppHelper.normalizeText(obj.optString("resendToken"));
            otpCount = AppHelper.normalizeText(obj.optString("otpCount"));
            sysOtpCount = AppHelper.normalizeText(obj.optString("sysOtpCount"));
            // Values stay strings. Any numeric reading of the counts is left to the caller.
            showButton = AppHelper.normalizeText(obj.optString("showButton"));
        }
    }
}
