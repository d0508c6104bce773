/*
 * Reads a travel order payload into notice texts, an order flag, a system time, a list of
 * countries with their nested machine options, and a list of pickup places. parseData clears
 * everything through resetFields, then copies top-level strings and hands the two arrays to
 * parseCountries and parseTakePlaces, and parseCountries calls parseMachines for each country.
 * Every string read passes through AppHelper.normalizeText before it is stored.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class CountryListResponse extends BaseResponse {
    /**
     * countries holds CountryItem objects; takePlaces holds TripleHolder objects with first as the
     * place id, second as its name and third as its picture value.
     */
    public List countries = new ArrayList();
    public List takePlaces = new ArrayList();
    public boolean isOrder = false;
    public String noticeDeparture = "";
    public String noticeReturnDate = "";
    public String noticeArrival = "";
    public String notice = "";
    public String systemTime = "";

    public CountryListResponse() {
    }

    /**
     * Clearing the lists keeps repeated parses from piling up entries, and resetting the strings
     * means a key missing from the new payload cannot leave an old value behind.
     */
    private void resetFields() {
        countries.clear();
        takePlaces.clear();
        isOrder = false;
        noticeDeparture = "";
        noticeReturnDate = "";
        noticeArrival = "";
        notice = "";
        systemTime = "";
    }

    private void parseCountries(JSONArray countryList) {
        if (countryList == null) {
            return;
        }

        for (int index = 0; index < countryList.length(); index++) {
            // Elements that are not JSON objects are skipped instead of failing the whole list.
            JSONObject countryObject = countryList.optJSONObject(index);
            if (countryObject == null) {
                continue;
            }

            CountryItem countryItem = new CountryItem();
            countryItem.country = AppHelper.normalizeText(countryObject.optString("country"));
            countryItem.countryEng = AppHelper.normalizeText(countryObject.optString("countryEng"));
            countryItem.continentType = AppHelper.normalizeText(countryObject.optString("continentType"));
            // Machines are appended to the list the new CountryItem holds; parseMachines does
            // nothing when machineList is absent or that list is null.
            parseMachines(countryObject.optJSONArray("machineList"), countryItem.machines);
            countries.add(countryItem);
        }
    }

    private void parseMachines(JSONArray machineArray, List machines) {
        if (machineArray == null || machines == null) {
            return;
        }

        for (int index = 0; index < machineArray.length(); index++) {
            JSONObject machineObject = machineArray.optJSONObject(index);
            if (machineObject == null) {
                continue;
            }

            MachineItem machineItem = new MachineItem();
            machineItem.machineName = AppHelper.normalizeText(machineObject.optString("machineName"));
            machineItem.machineRatePackage = AppHelper.normalizeText(machineObject.optString("machineRatePackage"));
            machineItem.machineRatePlan = AppHelper.normalizeText(machineObject.optString("machineRatePlan"));
            machineItem.machineType = AppHelper.normalizeText(machineObject.optString("machineType"));
            machineItem.wifiPrice = AppHelper.normalizeText(machineObject.optString("wifiPrice"));
            machines.add(machineItem);
        }
    }

    private void parseTakePlaces(JSONArray takePlaceArray) {
        if (takePlaceArray == null) {
            return;
        }

        for (int index = 0; index < takePlaceArray.length(); index++) {
            JSONObject takePlaceObject = takePlaceArray.optJSONObject(index);
            if (takePlaceObject == null) {
                continue;
            }

            // The pair of id and name plus the picture value goes into a generic three-slot
            // holder, so readers must know the slot order: id, name, picture.
            TripleHolder place = new TripleHolder();
            place.first = AppHelper.normalizeText(takePlaceObject.optString("takePlaceId"));
            place.second = AppHelper.normalizeText(takePlaceObject.optString("takePlaceName"));
            place.third = AppHelper.normalizeText(takePlaceObject.optString("takePlacePic"));
            takePlaces.add(place);
        }
    }

    @Override
    protected void parseData(Object data) {
        // Runs before the type check, so a null or non-object payload leaves every field empty
        // rather than holding earlier values.
        resetFields();

        if (data == null || !(data instanceof JSONObject)) {
            return;
        }

        JSONObject json = (JSONObject) data;
        noticeDeparture = AppHelper.normalizeText(json.optString("noticeDeparture"));
        noticeReturnDate = AppHelper.normalizeText(json.optString("noticeReturnDate"));
        noticeArrival = AppHelper.normalizeText(json.optString("noticeArrival"));
        notice = AppHelper.normalizeText(json.optString("notice"));
        // isOrder is true only when the normalized value equals "Y" exactly; a missing key gives
        // "" and so false.
        isOrder = AppHelper.normalizeText(json.optString("isOrder")).equals("Y");
        systemTime = AppHelper.normalizeText(json.optString("systemTime"));
        parseCountries(json.optJSONArray("countryList"));
        parseTakePlaces(json.optJSONArray("takePlaceList"));
    }
}
