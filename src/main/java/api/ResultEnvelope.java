/*
 * Parses the standard top-level reply fields code, message, errorCode and errorMessage, plus
 * statusCode and statusDesc taken from a nested data object when one is present. Every field
 * except code passes through AppHelper.normalizeText.
 */
package api;

import app.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/* 回傳標準欄位 */
public class ResultEnvelope {
    public String code = "";
    public String message = "";
    public String errorCode = "";
    public String errorMessage = "";
    public String statusCode = "";
    public String statusDesc = "";

    public ResultEnvelope() {
    }

    public void parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // Unlike the optString calls, getString throws JSONException when code is missing, so
            // a reply without code falls into the catch.
            this.code = json.getString("code");
            this.message = AppHelper.normalizeText(json.optString("message"));
            this.errorCode = AppHelper.normalizeText(json.optString("errorCode"));
            this.errorMessage = AppHelper.normalizeText(json.optString("errorMessage"));


            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject != null) {
                this.statusCode = AppHelper.normalizeText(dataObject.optString("statusCode"));
                this.statusDesc = AppHelper.normalizeText(dataObject.optString("statusDesc"));
            }
        } catch (JSONException e) {
            // On a JSON failure, both message fields get a fixed busy text, while code and the
            // other fields keep whatever they already held.
            this.message = "系統忙碌中，請稍候再試。";
            this.errorMessage = "系統忙碌中，請稍候再試。";
        }
    }

}
