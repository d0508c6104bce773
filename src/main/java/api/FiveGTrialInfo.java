/*
 * Reads two optional promotion blocks, "try5G" and "early5G", into flat string fields prefixed try
 * and early. It then publishes the instance as AppHelper.fiveGTrial. parseData delegates to
 * parseTrialInfo, which handles each block on its own: a missing block leaves that group's fields
 * unchanged while the other block is still read. Values are kept as raw optString results,
 * including the show flags, which stay strings.
 */
package api;

import app.util.AppHelper;

import org.json.JSONObject;

public class FiveGTrialInfo extends BaseResponse {
    public String showTryTest = "";
    public String trySubtitle = "";
    public String tryDuration = "";
    public String tryDesc = "";
    public String tryPopupTitle = "";
    public String tryLeftBtnText = "";
    public String tryLeftBtnAction = "";
    public String tryRightBtnText = "";
    public String tryRightBtnAction = "";
    public String tryPopupContent = "";
    public String tryNotice = "";

    public String earlyShowDiscount = "";
    public String earlySubtitle = "";
    public String earlyDiscountAmt = "";
    public String earlyDesc = "";
    public String earlyPopupTitle = "";
    public String earlyLeftBtnText = "";
    public String earlyLeftBtnAction = "";
    public String earlyRightBtnText = "";
    public String earlyRightBtnAction = "";
    public String earlyRightBtnUrl = "";
    public String earlyPopupContent = "";
    public String earlyNotice = "";

    /**
     * Publishes this instance as AppHelper.fiveGTrial after the base handling, replacing any
     * earlier one.
     */
    @Override
    protected void onParsed() {
        super.onParsed();
        AppHelper.fiveGTrial = this;
    }

    @Override
    protected void parseData(Object data) {
        // All parsing lives in parseTrialInfo, which is protected and so can be called or
        // overridden by subclasses.
        parseTrialInfo(data);
    }

    protected void parseTrialInfo(Object data) {
        // A null payload or one that is not an object falls through with no field changed.
        if ((data != null) && (data instanceof JSONObject)) {
            JSONObject root = (JSONObject) data;
            // Any exception thrown while reading is caught and dropped, so fields assigned before
            // it stay set and the caller sees no error.
            try {
                JSONObject tryNode = root.optJSONObject("try5G");
                if (tryNode != null) {
                    // Keys inside the block carry no try prefix, so each field maps to the
                    // unprefixed key shown; the flag's key is show5GTryTest.
                    showTryTest = tryNode.optString("show5GTryTest");
                    trySubtitle = tryNode.optString("subtitle");
                    tryDuration = tryNode.optString("duration");
                    tryDesc = tryNode.optString("desc");
                    tryPopupTitle = tryNode.optString("popupTitle");
                    tryLeftBtnText = tryNode.optString("leftBtnText");
                    tryLeftBtnAction = tryNode.optString("leftBtnAction");
                    tryRightBtnText = tryNode.optString("rightBtnText");
                    tryRightBtnAction = tryNode.optString("rightBtnAction");
                    tryPopupContent = tryNode.optString("popupContent");
                    tryNotice = tryNode.optString("notice");
                }
                JSONObject earlyNode = root.optJSONObject("early5G");
                if (earlyNode != null) {
                    // The early5G block also supplies discountAmt and rightBtnUrl, which the try5G
                    // block has no counterpart for.
                    earlyShowDiscount = earlyNode.optString("show5GDiscount");
                    earlySubtitle = earlyNode.optString("subtitle");
                    earlyDiscountAmt = earlyNode.optString("discountAmt");
                    earlyDesc = earlyNode.optString("desc");
                    earlyPopupTitle = earlyNode.optString("popupTitle");
                    earlyLeftBtnText = earlyNode.optString("leftBtnText");
                    earlyLeftBtnAction = earlyNode.optString("leftBtnAction");
                    earlyRightBtnText = earlyNode.optString("rightBtnText");
                    earlyRightBtnAction = earlyNode.optString("rightBtnAction");
                    earlyRightBtnUrl = earlyNode.optString("rightBtnUrl");
                    earlyPopupContent = earlyNode.optString("popupContent");
                    earlyNotice = earlyNode.optString("notice");
                }
            } catch (Exception ex) {
            }
        }
    }
}
