/*
 * Holds a user's profile text fields read from one JSON object. LoginInfo creates a fresh instance
 * and calls parse with the userProfile object, so each field keeps its empty default until that
 * call. Every value is taken with optString and then passed through AppHelper.normalizeText before
 * it is stored.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class AccountDetail
{
	public String cityText = "";
	public String countyText = "";
	public String pid = "";
	public String msisdn = "";
	public String email = "";
	public String emailStatus = "";
	public String emailStatusText = "";
	public String custName = "";
	public String mobile = "";
	public String address = "";
	public String userStatus = "";
	public String profileSettingsUrl = "";
	public String maskEmail = "";   
	public String maskAddress = "";
	
	protected void parse(JSONObject json) 
	{
		// A null object leaves every field untouched, which for a fresh instance means all stay
		// empty strings.
		if(json == null) return;
		this.cityText = AppHelper.normalizeText(json.optString("cityText"));
		this.countyText = AppHelper.normalizeText(json.optString("countyText"));
		this.pid = AppHelper.normalizeText(json.optString("pid"));
		this.msisdn = AppHelper.normalizeText(json.optString("msisdn"));
		this.email = AppHelper.normalizeText(json.optString("email"));
		this.emailStatus = AppHelper.normalizeText(json.optString("emailStatus"));
		this.emailStatusText = AppHelper.normalizeText(json.optString("emailStatusText"));
		this.custName = AppHelper.normalizeText(json.optString("custName"));
		this.mobile = AppHelper.normalizeText(json.optString("mobile"));
		this.address = AppHelper.normalizeText(json.optString("address"));
		this.userStatus = AppHelper.normalizeText(json.optString("userStatus"));
		this.profileSettingsUrl = AppHelper.normalizeText(json.optString("profileSettingsUrl"));
		// The masked email and address come from their own keys and are stored beside the full
		// forms, not derived from them.
		this.maskEmail = AppHelper.normalizeText(json.optString("maskEmail"));  
		this.maskAddress = AppHelper.normalizeText(json.optString("maskAddress"));
	}
}
