/*
 * Each couponQuotaList entry becomes a NamedItemGroup. Its name comes from productType, its
 * description from title, and its items are TextValue pairs built from contentList. Non-object
 * entries are skipped at both levels.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Reads coupon settings from a JSON object and, once parsed, publishes itself as
 * AppHelper.couponInfo.
 */
public class CouponParser extends BaseResponse {

	public boolean showCoupon = false;
	public String couponUrl = "";
	/**
	 * Entries are only ever appended, so parsing twice on one instance adds to the earlier quotas.
	 */
	public List quotas = new ArrayList();
	

    
    public CouponParser() {
    }

    @Override
    protected void onParsed() {
    	// Runs the base hook, then publishes this instance as the global.
    	super.onParsed();
    	AppHelper.couponInfo = this;
    }
    
    protected void parseData(Object data) {
    	if(data != null && data instanceof JSONObject){
    		JSONObject obj = (JSONObject)data;

    		// This is true only for exactly "Y". For example, "y" or "true" give false.
    		showCoupon = obj.optString("showCoupon").equals("Y");
    		couponUrl = obj.optString("couponUrl");

    		JSONArray couponQuotaList = obj.optJSONArray("couponQuotaList");
    		// A missing or empty list adds nothing and leaves quotas unchanged.
    		if (couponQuotaList != null && couponQuotaList.length() > 0) {
    	    	for(int i=0;i<couponQuotaList.length();i++) {
                    JSONObject item = couponQuotaList.optJSONObject(i);

                    if(item != null){
						NamedItemGroup quota = new NamedItemGroup();
						quota.name = item.optString("productType");
						quota.description = item.optString("title");
	
						JSONArray contentList = item.optJSONArray("contentList");
						if (contentList != null && contentList.length() > 0) {
							for(int j=0;j<contentList.length();j++) {
			                    JSONObject item2 = contentList.optJSONObject(j);
	
			                    if(item2 != null){
									TextValue c = new TextValue();
									c.text = item2.optString("text");
									// The desc key goes into value, alongside text.
									c.value = item2.optString("desc");
		                 		    quota.items.add(c);
			                    }
	
							}
						}
	 		        	// A quota is added even when its contentList is missing or empty.
	 		        	quotas.add(quota);
                    }

    	    	}
       		}


		}

    }

}
