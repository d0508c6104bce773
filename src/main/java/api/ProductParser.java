/*
 * parseData copies the product strings verbatim and passes the accessories array to
 * parseAccessories. That method appends one AccessoryProduct per object element. onParsed then
 * publishes the instance globally.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Reads product details and its accessory list; after parsing it publishes itself as
 * AppHelper.product.
 */
public class ProductParser extends BaseResponse {

	public String model = "";
	public String name = "";
	public String osVersion = "";
	public String osSupported = "";
	public String deviceSupported = "";
	public String wording = "";
	public String volte = "";
	public String generation5 = "";
	public String productId = "";
	public String productImgUrl = "";
	public String mobileMenuUrl = "";
	public String accessoryTitle = "";
	/**
	 * Only appended to, so parsing twice on one instance repeats accessories.
	 */
	public List accessories = new ArrayList();

	
    public ProductParser() {
    }
    

    /**
     * A null array is a no-op, and non-object elements are skipped. Values are copied without
     * normalizeText.
     */
    private void parseAccessories(JSONArray accessories) {

    	if(accessories != null){
    		for (int i=0;i < accessories.length();i++) {
    		    JSONObject _item = accessories.optJSONObject(i);

    		    if(_item != null){
    		    	AccessoryProduct item = new AccessoryProduct();
    		        item.productId = _item.optString("productId");
    		        item.productName = _item.optString("productName");
    		        item.oriPrice = _item.optString("oriPrice");
    		        item.discPrice = _item.optString("discPrice");
    		        item.imageUrl = _item.optString("imageUrl");
    		        item.productUrl = _item.optString("productUrl");
    		        item.rebateRate = _item.optString("rebateRate");
    		        item.rebateInfo = _item.optString("rebateInfo");
    		        item.saleType = _item.optString("saleType");
    		        item.saleTypeDesc = _item.optString("saleTypeDesc");
    	            // The parameter shares the field's name, so this. is what selects the list.
    	            this.accessories.add(item);
    		    }
    		}
    	}
    }


    @Override
    protected void onParsed() {
    	// Runs the base hook before replacing the global product.
    	super.onParsed();
    	AppHelper.product = this;
    }
    
    @Override
    protected void parseData(Object data) {
    	// There is no reset, so a null or non-object payload keeps earlier values.
    	if(data != null && data instanceof JSONObject){
    		JSONObject obj = (JSONObject)data;
    		// optString and optJSONArray return defaults instead of throwing for missing keys. Any
    		// exception is swallowed, leaving whatever was assigned before it.
    		try {
        		model = obj.optString("model");
        		name = obj.optString("name");
        		osVersion = obj.optString("osVersion");
        		osSupported = obj.optString("osSupported");
        		deviceSupported = obj.optString("deviceSupported");
        		wording = obj.optString("wording");

        		volte = obj.optString("volte");
        		generation5 = obj.optString("generation5");

        		productId = obj.optString("productId");
        		productImgUrl = obj.optString("productImgUrl");
        		mobileMenuUrl = obj.optString("mobileMenuUrl");
        		accessoryTitle = obj.optString("accessoryTitle");
    			// A missing or non-array accessories value gives null, which parseAccessories
    			// ignores.
    			JSONArray accessoryList = obj.optJSONArray("accessories");
        		parseAccessories(accessoryList);


    		} catch (Exception ex){
    		}
    	}
    }
}
