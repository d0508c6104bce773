/*
 * Parses the applied roaming list: top-level summary strings, plus one RoamingAppliedInfo per
 * object entry of "roamingList". It then publishes itself as AppHelper.roamingList. parseData
 * clears the list, reads the summary fields, and only after that builds the entries, because each
 * entry copies the response's systemTime.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoamingListInfo extends BaseResponse {
    /**
     * Rebuilt on every parseData call; entries keep server order, with entries that are not
     * objects left out.
     */
    public List roamingList = new ArrayList();
    public String closestCountryName = "";
    public String closestEffectiveTime = "";
    public String teachingUrl = "";
    public String systemTime = "";

    /**
     * Only the list is cleared, so the scalar fields keep their old values when the payload is not
     * a JSONObject.
     */
    private void resetFields() {
        roamingList.clear();
    }

    private void parseRoamingList(JSONArray entries) {
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) {
                continue;
            }

            RoamingAppliedInfo item = new RoamingAppliedInfo();
            item.appliedId = AppHelper.normalizeText(entry.optString("appliedId"));
            item.countryId = AppHelper.normalizeText(entry.optString("countryId"));
            item.countryName = AppHelper.normalizeText(entry.optString("countryName"));
            item.applyDays = AppHelper.normalizeText(entry.optString("applyDays"));
            item.effectiveTime = AppHelper.normalizeText(entry.optString("effectiveTime"));
            item.localEffectiveTime = AppHelper.normalizeText(entry.optString("localEffectiveTime"));
            item.expiryTime = AppHelper.normalizeText(entry.optString("expiryTime"));
            item.localExpiryTime = AppHelper.normalizeText(entry.optString("localExpiryTime"));
            item.status = AppHelper.normalizeText(entry.optString("status"));
            item.statusCode = AppHelper.normalizeText(entry.optString("statusCode"));
            item.gmtNote = AppHelper.normalizeText(entry.optString("gmtNote"));
            item.gmtValue = AppHelper.normalizeText(entry.optString("gmtValue"));
            // showButton is compared without normalizeText, so only the raw string Y gives true.
            item.showButton = entry.optString("showButton").equals("Y");
            item.buttonText = AppHelper.normalizeText(entry.optString("buttonText"));
            item.changeText = AppHelper.normalizeText(entry.optString("changeText"));
            // Copies the response-level time into every entry. This relies on parseData setting
            // systemTime before it calls parseRoamingList; otherwise entries would get the
            // previous or default value.
            item.systemTime = systemTime;
            roamingList.add(item);
        }
    }

    @Override
    protected void onParsed() {
        super.onParsed();
        AppHelper.roamingList = this;
    }

    @Override
    protected void parseData(Object data) {
        resetFields();
        if ((data == null) || !(data instanceof JSONObject)) {
            return;
        }

        JSONObject root = (JSONObject) data;
        closestCountryName = AppHelper.normalizeText(root.optString("closestCountryName"));
        closestEffectiveTime = AppHelper.normalizeText(root.optString("closestEffectiveTime"));
        // The JSON key is roamingTeachingUrl, although the field is named teachingUrl.
        teachingUrl = AppHelper.normalizeText(root.optString("roamingTeachingUrl"));
        systemTime = AppHelper.normalizeText(root.optString("systemTime"));
        parseRoamingList(root.optJSONArray("roamingList"));
    }
}
