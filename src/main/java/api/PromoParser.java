/*
 * Copies the promotion texts verbatim from a JSON object payload. Each object in the panel array
 * becomes a KeyValue in panelItems.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoParser extends BaseResponse {

	public String statusDesc = "";
	public String showAnnualPayment = "";
	public String promo = "";
	public String promoTitle = "";
	public String promoBody = "";
	public String buttonText = "";
	public String buttonUrl = "";
	public String notice = "";
	/**
	 * Only appended to, so repeated parses on one instance accumulate entries.
	 */
	public List<KeyValue> panelItems = new ArrayList<KeyValue>();
	
	

    
    public PromoParser() {
    }

    

    
    @Override
    protected void parseData(Object data) {
    	// There is no reset, so any other payload keeps earlier values.
    	if(data != null && data instanceof JSONObject){
    		JSONObject obj = (JSONObject)data;
    		statusDesc = obj.optString("statusDesc");
    		
    		showAnnualPayment = obj.optString("showAnnualPayment");
    		promo = obj.optString("promo");

    		promoTitle = obj.optString("promoTitle");
    		promoBody = obj.optString("promoBody");

    		buttonText = obj.optString("buttonText");
			buttonUrl = obj.optString("buttonUrl");

    		notice = obj.optString("notice");
    		
    		JSONArray panel = obj.optJSONArray("panel");
    		if (panel != null) {
    	    	for(int i=0;i<panel.length();i++) {
                    // Elements that aren't objects are skipped.
                    JSONObject _item = panel.optJSONObject(i);
                    if(_item != null){
                    	KeyValue p = new KeyValue();
                    	// The text key becomes key and value stays value.
                    	p.key = _item.optString("text");
                    	p.value = _item.optString("value");
	                 	panelItems.add(p);
                    }
    	    	}
       		}
    		
    	}
    }
}
