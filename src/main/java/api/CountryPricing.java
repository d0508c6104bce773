/*
 * Turns a pricing response into country rate records plus page-level texts and links. parseData
 * first clears the list and three of the scalar fields. Only for a JSONObject payload does it then
 * read the top-level strings and hand the "countryList" array to parseCountries. parseCountries
 * builds one CountryRate per object entry and fills its regular and VIP rate lists through
 * parseRates and parseVipRates. Every string read here passes through AppHelper.normalizeText.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CountryPricing extends BaseResponse {
    /**
     * Holds CountryRate objects in server order and is rebuilt on each parseData call.
     */
    public List countryList = new ArrayList();
    public String systemTime = "";
    public String dailyPricingUrl = "";
    public String amountPricingUrl = "";
    public String notice = "";

    /**
     * Runs before the type check in parseData, so a payload that is not a JSONObject leaves the
     * list empty instead of keeping the previous response's countries; notice is not reset here.
     */
    private void resetFields() {
        countryList.clear();
        dailyPricingUrl = "";
        amountPricingUrl = "";
        systemTime = "";
    }

    private void parseCountries(JSONArray items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not objects, such as nulls or bare strings, are skipped, so
            // countryList can be shorter than the array.
            if (item == null) {
                continue;
            }
            CountryRate country = new CountryRate();
            country.countryId = AppHelper.normalizeText(item.optString("countryId"));
            country.countryName = AppHelper.normalizeText(item.optString("countryName"));
            country.englishName = AppHelper.normalizeText(item.optString("englishName"));
            country.productName = AppHelper.normalizeText(item.optString("productName"));
            country.gmtValue = AppHelper.normalizeText(item.optString("gmtValue"));
            country.gmtNote = AppHelper.normalizeText(item.optString("gmtNote"));
            country.continentName = AppHelper.normalizeText(item.optString("continentName"));
            country.gtValue = AppHelper.normalizeText(item.optString("gtValue"));
            country.vendorName = AppHelper.normalizeText(item.optString("vendorName"));
            country.tips = AppHelper.normalizeText(item.optString("tips"));
            // A missing rate array makes optJSONArray return null, which leaves the country's
            // lists as CountryRate created them.
            parseRates(item.optJSONArray("ratesList"), country.ratesList);
            parseVipRates(item.optJSONArray("vipRatesList"), country.vipRatesList);
            countryList.add(country);
        }
    }

    /**
     * Each rate period is stored in a ResultStatus with the rate in code, the start date in
     * message and the end date in errorMessage, so anyone reading ratesList must use that mapping.
     * A null array or a null list adds nothing.
     */
    private void parseRates(JSONArray items, List output) {
        if ((items == null) || (output == null)) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ResultStatus result = new ResultStatus();
            result.code = AppHelper.normalizeText(item.optString("rates"));
            result.message = AppHelper.normalizeText(item.optString("ratesStartDate"));
            result.errorMessage = AppHelper.normalizeText(item.optString("ratesEndDate"));
            output.add(result);
        }
    }

    /**
     * Uses the same field mapping as parseRates, but reads the vip-prefixed keys.
     */
    private void parseVipRates(JSONArray items, List output) {
        if ((items == null) || (output == null)) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ResultStatus result = new ResultStatus();
            result.code = AppHelper.normalizeText(item.optString("vipRates"));
            result.message = AppHelper.normalizeText(item.optString("vipRatesStartDate"));
            result.errorMessage = AppHelper.normalizeText(item.optString("vipRatesEndDate"));
            output.add(result);
        }
    }

    @Override
    protected void parseData(Object data) {
        resetFields();
        if ((data == null) || !(data instanceof JSONObject)) {
            return;
        }

        JSONObject root = (JSONObject) data;
        // optString yields an empty string for an absent key, so each field is assigned even when
        // the server omits it.
        systemTime = AppHelper.normalizeText(root.optString("systemTime"));
        dailyPricingUrl = AppHelper.normalizeText(root.optString("dailyPricingUrl"));
        amountPricingUrl = AppHelper.normalizeText(root.optString("amountPricingUrl"));
        notice = AppHelper.normalizeText(root.optString("notice"));
        parseCountries(root.optJSONArray("countryList"));
    }
}
