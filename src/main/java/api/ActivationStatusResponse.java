/*
 * Copies an activation status, an alert text, an applied count, a url and the action and text of a
 * left and a right button from a JSON object payload into flat string fields. The work is done in
 * parseData, which overrides the BaseResponse hook.
 */
package api;

import org.json.JSONObject;

public class ActivationStatusResponse extends BaseResponse {

    public String showMessage = "";
    public String activationStatus = "";
    public String appliedCount = "";
    public String alertMsg = "";
    public String leftButtonAction = "";
    public String leftButtonText = "";
    public String rightButtonAction = "";
    public String rightButtonText = "";
    public String url = "";

    public ActivationStatusResponse() {
    }

    @Override
    protected void parseData(Object data) {
        // A null or non-object payload returns before any assignment, and nothing is reset, so a
        // reused instance keeps its earlier values.
        if (data == null || !(data instanceof JSONObject)) return;

        JSONObject dataObject = (JSONObject) data;

        // optString gives an empty string for a missing key, so absent fields become "" rather
        // than null.
        this.showMessage = dataObject.optString("showMessage");
        this.activationStatus = dataObject.optString("activationStatus");
        this.appliedCount = dataObject.optString("appliedCount");
        this.alertMsg = dataObject.optString("alertMsg");

        this.leftButtonAction = dataObject.optString("leftButtonAction");
        this.leftButtonText = dataObject.optString("leftButtonText");

        this.rightButtonAction = dataObject.optString("rightButtonAction");
        this.rightButtonText = dataObject.optString("rightButtonText");

        this.url = dataObject.optString("url");
    }

}
