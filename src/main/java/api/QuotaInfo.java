/*
 * Reads quota and payment settings from response data. These are the limits and remaining amounts
 * as text, the manual and payment URLs, the notices, two LockStatus blocks and a list of available
 * quota values. After parsing, onParsed publishes this instance through the static
 * AppHelper.quotaInfo.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class QuotaInfo extends BaseResponse
{
	public boolean showDcb = false;
	public boolean canAdjust = false;
	public String resultMessage = "";
	public String subtitle = "";
	public String description = "";
	public String url = ""; 
	
	public String maxQuota = "";
	public String maxQuotaText = "";
	public String remaining = "";
	public String remainingText = "";
	public String creditQuota = "";
	public String userQuota = "";
	public String googleplayPaymentManualUrl = "";
	public String itunesPaymentManualUrl = "";
	public String micropaymentManualUrl = "";
	
	/**
	 * These two objects are created once and reused. Each parseData call hands them the matching
	 * sub-object instead of replacing them.
	 */
	public LockStatus dcbQuota = new LockStatus();
	public LockStatus mpgQuota = new LockStatus();
	
	public String dcbPaymentUrl = "";
	public String carrierBillingNotice = "";
	public String overPaymentNotice = "";
	public String autoPaymentNotice = "";
	public List availableQuotaList = new ArrayList();
	
	@Override
	protected void onParsed() 
	{
		super.onParsed();
		AppHelper.quotaInfo = this;
	}
	
	@Override
	protected void parseData(Object data) 
	{  
		availableQuotaList.clear(); // drop entries left from an earlier parse
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;
			// Only showDcb is normalized before it is compared with "Y". canAdjust compares the
			// raw canAdjustment text.
			this.showDcb = AppHelper.normalizeText(json.optString("showDCB")).equals("Y");
			this.subtitle = json.optString("subtitle");
			this.description = json.optString("description");
			this.canAdjust = json.optString("canAdjustment").equals("Y");
			this.resultMessage = json.optString("resultMessage");
			this.url = json.optString("url"); 
			this.maxQuota = json.optString("maxQuota");
			this.maxQuotaText = json.optString("maxQuotaText");
			this.remaining = json.optString("remaining");
			this.remainingText = json.optString("remainingText");
			this.creditQuota = json.optString("creditQuota");
			this.userQuota = json.optString("userQuota");
			this.dcbPaymentUrl = json.optString("dcbPaymentUrl");
			this.googleplayPaymentManualUrl = json.optString("googleplayPaymentManualUrl");
			this.itunesPaymentManualUrl = json.optString("itunesPaymentManualUrl");
			this.micropaymentManualUrl = json.optString("micropaymentManualUrl");
			
			// dcb
			JSONObject dcbObject = json.optJSONObject("dcb");
			// optJSONObject returns null when dcb is missing or isn't an object, and that null is
			// passed straight to LockStatus.parse.
			dcbQuota.parse(dcbObject);
			
			//mpg
			JSONObject mpgObject = json.optJSONObject("mpg");
			mpgQuota.parse(mpgObject);		
			
			this.carrierBillingNotice = json.optString("carrierBillingNotice");
			this.overPaymentNotice = json.optString("overPaymentNotice");
			this.autoPaymentNotice = json.optString("autoPaymentNotice");
			
			JSONArray list = json.optJSONArray("availableQuotaList");
			// A missing array becomes an empty one, so the loop runs zero times and the cleared
			// list stays empty.
			if(list == null) list = new JSONArray();
			for (int i = 0; i < list.length(); i++)
			{
				// optString turns each element into text, so [100, "300"] yields "100" and "300".
				String item = list.optString(i);
				availableQuotaList.add(item);
			}
		}
	}
}
