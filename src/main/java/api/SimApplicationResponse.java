/*
 * Holds the outcome of a SIM application. It carries channel and subscriber identifiers, the
 * applied number, the SIM type, whether a SIM is needed, a notice url, a result message, and the
 * text and action of two buttons plus a url. parseData copies these from a JSON object payload.
 * The class also declares string constants for SIM types "1" and "3" and for the CLOSE, BROWSER
 * and EXE actions.
 */
package api;

import org.json.JSONObject;

public class SimApplicationResponse extends BaseResponse {
    /**
     * Type values as strings, matching the string type of simType.
     */
    public static String TYPE_SINGLE = "1";
    public static String TYPE_TRIPLE = "3";

    /* 關閉 */
    public static String ACTION_CLOSE = "CLOSE";
    /* 瀏覽器 */
    public static String ACTION_BROWSER = "BROWSER";
    /* 執行 */
    public static String ACTION_EXE = "EXE";

    public String channel = "";
    public String msisdn = "";
    public String custId = "";

    public String appliedNo = "";
    public String simType = "";
    /**
     * Stays false unless the payload holds an exact "Y" under needSIM.
     */
    public boolean needSim = false;

    public String sim5 = "";
    public String noticeUrl = "";
    public String resultMessage = "";
    public String rightButtonAction = "";
    public String rightButtonText = "";
    public String leftButtonAction = "";
    public String leftButtonText = "";
    public String url = "";

    public SimApplicationResponse() {
    }

    @Override
    protected void parseData(Object data) {
        // A null or non-object payload returns before any assignment, and nothing is reset, so the
        // fields keep their previous values.
        if (data == null || !(data instanceof JSONObject)) return;

        JSONObject dataObject = (JSONObject) data;

        this.channel = dataObject.optString("channel");
        this.msisdn = dataObject.optString("msisdn");
        this.custId = dataObject.optString("custId");

        this.simType = dataObject.optString("simType");
        // Only an exact "Y" sets needSim. The explicit "" default gives the same result as plain
        // optString when the key is missing.
        this.needSim = dataObject.optString("needSIM", "").equals("Y");

        this.sim5 = dataObject.optString("sim5");

        this.appliedNo = dataObject.optString("appliedNo");
        this.noticeUrl = dataObject.optString("noticeUrl");
        this.resultMessage = dataObject.optString("resultMessage");

        this.rightButtonAction = dataObject.optString("rightButtonAction");
        this.rightButtonText = dataObject.optString("rightButtonText");

        this.leftButtonAction = dataObject.optString("leftButtonAction");
        this.leftButtonText = dataObject.optString("leftButtonText");

        this.url = dataObject.optString("url");
    }

}
