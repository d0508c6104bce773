/*
 * Parses payment records from a data array. After each non-empty parse, onParsed stores the
 * instance in AppHelper.bitmapCache under the key given to the constructor.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class PaymentHistoryResponse extends BaseResponse {
	public List records;
	private String cacheKey;
	
	/**
	 * key is kept only for onParsed, where it names the cache entry.
	 */
	public PaymentHistoryResponse(String key) {		
		super();
		records = new ArrayList();
		cacheKey = key;
	}
	
	@Override
	protected void onParsed() {
		super.onParsed();
		AppHelper.bitmapCache.put(cacheKey, this);
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j2;
		
		if(obj == null)
			return;
		
		// Only array data is read; the list is cleared first, so a reparse replaces the records.
		if(obj != null && obj instanceof JSONArray) {
		
			if(records != null)
				records.clear();
			
			JSONArray j1 = (JSONArray)obj;
		
			for(int i = 0; i < j1.length(); i++) {
				j2 = j1.optJSONObject(i);
			
				PaymentRecord record = new PaymentRecord();
				record.accountNum = j2.optString("accountNum");
				// The JSON keys differ from the field names here: payDat, paySettlementDat and
				// payAmt.
				record.payDate = j2.optString("payDat");
				record.settlementDate = j2.optString("paySettlementDat");
				record.payAmount = j2.optString("payAmt");
				record.paymentChannel = j2.optString("paymentChannel");
				record.institution = j2.optString("institution");
				record.paymentStatus = j2.optString("paymentStatus");
				record.failureReason = j2.optString("failureReason");
				record.dealerCode = j2.optString("dealerCode");
				records.add(record);
			}
		}
	}
}
