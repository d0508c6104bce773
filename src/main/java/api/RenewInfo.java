/*
 * Holds renewal qualification text, a discount description, a button label and URL, plus isRT and
 * renewStatus, read from one JSON object. LoginInfo fills a fresh instance from the rtQualify
 * object, and each value goes through optString and AppHelper.normalizeText.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class RenewInfo
{
	public String qualificationDesc = "";
	public String discountDesc  = "";
	public String buttonText  = "";
	public String buttonUrl  = "";
	public String isRT = "";
	public String renewStatus  = "";
	
	protected void parse(JSONObject json)
	{
		if(json == null || !(json instanceof JSONObject)) return;
		this.isRT = AppHelper.normalizeText(json.optString("isRT"));
		this.renewStatus = AppHelper.normalizeText(json.optString("renewStatus"));
		this.qualificationDesc = AppHelper.normalizeText(json.optString("qualificationDesc"));
		this.discountDesc = AppHelper.normalizeText(json.optString("discountDesc"));
		this.buttonText = AppHelper.normalizeText(json.optString("buttonText"));
		this.buttonUrl = AppHelper.normalizeText(json.optString("buttonUrl"));
	}
}
