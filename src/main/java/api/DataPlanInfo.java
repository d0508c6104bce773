/*
 * Reads a data-plan response into flag strings, two lists of DetailItem cards and four integer
 * rate lists. It then publishes itself as AppHelper.dataPlan once the base handling in onParsed
 * has run. parseData copies the top-level strings, hands "shortDetail" and "longDetail" to the two
 * detail parsers, and passes the "suggest" object to parseSuggest. parseSuggest fills the rt and
 * vas titles and bodies and the four rate lists. Strings here are stored exactly as optString
 * returns them, without normalizeText.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataPlanInfo extends BaseResponse {
    public String notice = "";
    /**
     * The is-prefixed fields hold the raw strings from the server, not booleans, so compare them
     * as text.
     */
    public String userDataType = "";
    public String isUnlimitedData = "";
    public String isBL = "";
    public String isPayAsYouGo = "";
    public String companyId = "";
    public String isDiy = "";
    public String isOldBird5gExping = "";
    public String isTetControl = "";
    public String billingCycleText = "";
    public String rtTitle = "";
    public String rtBody = "";
    public String vasTitle = "";
    public String vasBody = "";
    /**
     * These two lists are only appended to, never cleared in this class, so parsing twice into one
     * instance accumulates entries.
     */
    public List shortDetails = new ArrayList();
    public List longDetails = new ArrayList();
    /**
     * Integer lists filled from the suggest object's rtYvasYRate, rtYvasNRate, rtNvasYRate and
     * rtNvasNRate arrays respectively.
     */
    public List rtYvasYRates = new ArrayList();
    public List rtYvasNRates = new ArrayList();
    public List rtNvasYRates = new ArrayList();
    public List rtNvasNRates = new ArrayList();

    /**
     * Builds one DetailItem per object entry and copies eight string fields into it. Entries that
     * are not objects are skipped, and a null array adds nothing.
     */
    private void parseLongDetails(JSONArray items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            DetailItem detail = new DetailItem();
            detail.type = item.optString("type");
            detail.value = item.optString("value");
            detail.text = item.optString("text");
            detail.unit = item.optString("unit");
            detail.desc = item.optString("desc");
            detail.buttonText = item.optString("buttonText");
            detail.buttonUrl = item.optString("buttonUrl");
            detail.icon = item.optString("icon");
            longDetails.add(detail);
        }
    }

    /**
     * Replaces the list's contents only when an array is given. Each element goes through optInt,
     * so [12, 30] becomes Integer 12 and 30, and an element optInt cannot read as a number becomes
     * 0. With a null array the previous contents stay.
     */
    private void parseRateList(JSONArray items, List output) {
        if (items == null) {
            return;
        }
        output.clear();
        for (int i = 0; i < items.length(); i++) {
            output.add(Integer.valueOf(items.optInt(i)));
        }
    }

    /**
     * Copies each entry the same way as parseLongDetails, but into shortDetails.
     */
    private void parseShortDetails(JSONArray items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            DetailItem detail = new DetailItem();
            detail.type = item.optString("type");
            detail.value = item.optString("value");
            detail.text = item.optString("text");
            detail.unit = item.optString("unit");
            detail.desc = item.optString("desc");
            detail.buttonText = item.optString("buttonText");
            detail.buttonUrl = item.optString("buttonUrl");
            detail.icon = item.optString("icon");
            shortDetails.add(detail);
        }
    }

    private void parseSuggest(JSONObject suggest) {
        if (suggest == null) {
            return;
        }
        rtTitle = suggest.optString("rtTitle");
        rtBody = suggest.optString("rtBody");
        vasTitle = suggest.optString("vasTitle");
        vasBody = suggest.optString("vasBody");

        // Each array is checked here and again in parseRateList; either way a missing key keeps
        // that list's earlier contents.
        JSONArray yvasYArray = suggest.optJSONArray("rtYvasYRate");
        if (yvasYArray != null) {
            parseRateList(yvasYArray, rtYvasYRates);
        }
        JSONArray yvasNArray = suggest.optJSONArray("rtYvasNRate");
        if (yvasNArray != null) {
            parseRateList(yvasNArray, rtYvasNRates);
        }
        JSONArray nvasYArray = suggest.optJSONArray("rtNvasYRate");
        if (nvasYArray != null) {
            parseRateList(nvasYArray, rtNvasYRates);
        }
        JSONArray nvasNArray = suggest.optJSONArray("rtNvasNRate");
        if (nvasNArray != null) {
            parseRateList(nvasNArray, rtNvasNRates);
        }
    }

    @Override
    protected void onParsed() {
        super.onParsed();
        // Runs after super.onParsed, so the shared reference changes only once the base handling
        // has finished; any instance parsed later replaces it.
        AppHelper.dataPlan = this;
    }

    @Override
    protected void parseData(Object data) {
        // A payload that is not an object returns before any field is touched, so the instance
        // keeps its defaults or earlier values.
        if ((data == null) || !(data instanceof JSONObject)) {
            return;
        }

        JSONObject root = (JSONObject) data;
        userDataType = root.optString("userDataType");
        isUnlimitedData = root.optString("isUnlimitedData");
        isBL = root.optString("isBL");
        isPayAsYouGo = root.optString("isPayAsYouGo");
        companyId = root.optString("companyId");
        isDiy = root.optString("isDiy");
        isOldBird5gExping = root.optString("isOldBird5gExping");
        isTetControl = root.optString("isTetControl");
        billingCycleText = root.optString("billingCycleText");
        notice = root.optString("notice");
        billingCycleText = root.optString("billingCycleText");
        parseShortDetails(root.optJSONArray("shortDetail"));
        parseLongDetails(root.optJSONArray("longDetail"));
        parseSuggest(root.optJSONObject("suggest"));
    }
}
