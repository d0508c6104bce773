/*
 * Holds three barcodes with their memos plus notice and remind texts, filled from the response's
 * data object.
 */
package api;

import org.json.JSONObject;

public class BarcodeResponse extends BaseResponse {
	public String barcode1;
	public String barcode2;
	public String barcode3;
	public String memo1;
	public String memo2;
	public String memo3;
	public String notice;
	public String remind;
	
	public BarcodeResponse() {
		super();
		
		barcode1 = "";
		barcode2 = "";
		barcode3 = "";
		memo1 = "";
		memo2 = "";
		memo3 = "";
		notice = "";
		remind = "";
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j1;
		
		// Data that is not an object leaves the previous values. For an object, optString turns
		// each missing key into an empty string.
		if(obj == null || !(obj instanceof JSONObject))
			return;
		
		j1 = (JSONObject)obj;
	
		barcode1 = j1.optString("barcode1");
		barcode2 = j1.optString("barcode2");
		barcode3 = j1.optString("barcode3");
		memo1 = j1.optString("memo1");
		memo2 = j1.optString("memo2");
		memo3 = j1.optString("memo3");
		notice = j1.optString("notice");
		remind = j1.optString("remind");
	}
}
