/*
 * Fills zipCodes with ZipCodeEntry city, district and zipCode triples taken from the zipCodeList
 * array of a JSON object payload.
 */
package api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ZipCode API
 */
public class ZipCodeResponse extends BaseResponse {
    public ArrayList<ZipCodeEntry> zipCodes = new ArrayList<>();

    public ZipCodeResponse() {
    }

    @Override
    protected void parseData(Object data) {
        // Clearing comes first, so a null or non-object payload ends in the silent catch with an
        // empty list.
        this.zipCodes.clear();

        try {
            JSONObject dataObject = (JSONObject) data;

            JSONArray array = dataObject.optJSONArray("zipCodeList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws on the cast and stops the whole loop, keeping
                    // only the entries added before it.
                    JSONObject json = (JSONObject) array.get(i);

                    String city = json.optString("city");
                    String district = json.optString("district");
                    String zipCode = json.optString("zipCode");

                    ZipCodeEntry item = new ZipCodeEntry(city, district, zipCode);

                    this.zipCodes.add(item);
                }
            }

        } catch (Exception ignore) {
        }
    }

}
