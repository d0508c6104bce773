/*
 * Reads linked-line counts, display text, button and share settings, tracking codes and amounts
 * from response data. parseData clears most fields first and then reads the payload. onParsed runs
 * the inherited onParsed and then publishes this instance through the static
 * AppHelper.relatedInfo.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class RelatedInfo extends BaseResponse 
{
	public int relatedCount = 0;
	public int canRelatedCount = 0;
	public String title = "";
	public String subtitle = "";
	public String description = "";
	public String buttonText = "";
	public String buttonUrl = "";
	public String moreUrl = "";
	public String postpayAmount = "";
	public String prepayAmount = "";
	
	public String ubaActionCode = "";
	public String gaCode = "";
	
	public String shareText = "";
	public boolean showPfs = false;
	public boolean isPrepaidFamily = false;
	public boolean showShareButton = false;
	
	/**
	 * Clears the counts, texts, button fields and flags, so a payload that isn't a JSON object
	 * leaves them at their defaults rather than at earlier values.
	 */
	private void resetFields()
	{
		this.relatedCount = 0;
		this.canRelatedCount = 0;
		this.title = "";
		this.subtitle = "";
		this.description = "";
		this.buttonText = "";
		this.buttonUrl = "";	
		this.shareText = "";
		this.showPfs = false;
		this.isPrepaidFamily = false;
		this.showShareButton = false;
	}
	
	@Override
	protected void onParsed() 
	{
		super.onParsed();
		AppHelper.relatedInfo = this;
	}
	
	@Override
	protected void parseData(Object data) 
	{
		resetFields();
		
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;		
			
			// optInt gives 0 when the key is missing or its value can't be read as a number.
			this.relatedCount = json.optInt("relatedCount");
			this.canRelatedCount = json.optInt("canRelatedCount");
			// The text fields pass through AppHelper.normalizeText, unlike the raw optInt counts
			// above.
			this.title = AppHelper.normalizeText(json.optString("title"));
			this.subtitle = AppHelper.normalizeText(json.optString("subtitle"));
			this.description = AppHelper.normalizeText(json.optString("description"));
			this.buttonText = AppHelper.normalizeText(json.optString("buttonText"));
			this.buttonUrl = AppHelper.normalizeText(json.optString("buttonUrl"));			
			this.moreUrl = AppHelper.normalizeText(json.optString("moreUrl"));			
			this.postpayAmount= AppHelper.normalizeText(json.optString("postpayAmount"));
			this.prepayAmount = AppHelper.normalizeText(json.optString("prepayAmount"));
			
			// UBA & GA
			this.gaCode = AppHelper.normalizeText(json.optString("gaCode"));
			this.ubaActionCode = AppHelper.normalizeText(json.optString("ubaActionCode"));
			
			// share
			this.shareText = AppHelper.normalizeText(json.optString("shareText"));
			// Unlike the two flags below, this one defaults to false: only a value that normalizes
			// to "Y" turns it on.
			this.showShareButton = AppHelper.normalizeText(json.optString("showShareButton")).equals("Y");
			
			// anything but "N" counts as shown
			this.showPfs = !AppHelper.normalizeText(json.optString("showPFS")).equals("N");
			
			// anything but "N" counts as prepaid family
			this.isPrepaidFamily = !AppHelper.normalizeText(json.optString("isPrepaidFamily")).equals("N"); 
		}
	}	
}
