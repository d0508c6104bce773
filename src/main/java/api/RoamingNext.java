/*
 * Reads the upcoming roaming country and its effective time from a nested "roamingNext" object.
 * After the base handling, it publishes the instance as AppHelper.roamingNext.
 */
package api;

import app.util.AppHelper;
import org.json.JSONObject;

public class RoamingNext extends BaseResponse {
    public String nextCountryName = "";
    public String nextEffectiveTime = "";

    @Override
    protected void onParsed() {
        super.onParsed();
        AppHelper.roamingNext = this;
    }

    @Override
    protected void parseData(Object data) {
        if (!(data instanceof JSONObject)) {
            return;
        }

        JSONObject root = (JSONObject) data;
        // When the nested object is missing, both fields keep their defaults or earlier values; a
        // payload that is not an object returns before this point.
        JSONObject next = root.optJSONObject("roamingNext");
        if (next != null) {
            nextCountryName = AppHelper.normalizeText(next.optString("countryName"));
            nextEffectiveTime = AppHelper.normalizeText(next.optString("effectiveTime"));
        }
    }
}
