/*
 * Turns a JSON array payload into FeeItem objects with normalized fields. Every item gets the same
 * fixed serviceCategory label.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class FeeListParser extends BaseResponse {

	/**
	 * Only appended to, so repeated parses on one instance accumulate items.
	 */
	public List fees = new ArrayList();
	

    
    public FeeListParser() {
    }

    

    protected void parseData(Object data) {

    	// A JSON object or null payload adds nothing.
    	if(data != null && data instanceof JSONArray) {
    	    JSONArray _data = (JSONArray)data;

            try {
                for(int i=0;i<_data.length();i++) {
                    // getJSONObject throws for a non-object element. The catch then ends the loop,
                    // keeping items added so far.
                    JSONObject _item = _data.getJSONObject(i);

                    FeeItem item = new FeeItem();
                    item.feeMonth = AppHelper.normalizeText(_item.optString("feeMonth"));
                    item.servFeeType = AppHelper.normalizeText(_item.optString("servFeeType"));
                    item.servName = AppHelper.normalizeText(_item.optString("servName"));
                    item.servNo = AppHelper.normalizeText(_item.optString("servNo"));
                    // status and statusText receive the same normalized value.
                    item.statusText = item.status = AppHelper.normalizeText(_item.optString("status"));
                    item.serviceCategory = "基本服務";
                    fees.add(item);
                }
    	    } catch (Exception ex){
        	    ex.printStackTrace();
    	    }
    	}
    }
}
