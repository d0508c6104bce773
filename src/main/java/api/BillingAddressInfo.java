/*
 * Holds a contract's billing and per-address parts read from one JSON object, and LoginInfo fills
 * a fresh instance from the custInfoBrief object. Every value goes through optString and
 * AppHelper.normalizeText, and a null object leaves the empty defaults in place.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class BillingAddressInfo 
{
	public String contractId = "";
	public String msisdn = "";
	public String billingZipCode = "";
	public String billingState = "";
	public String billingCity = "";
	public String billingAddr = "";
	public String perZipCode = "";
	public String perState = "";
	public String perCity = "";
	public String perAddr = "";
	public String contractStatus = "";
	/**
	 * The masked forms of both addresses come from their own keys and are stored alongside the
	 * full forms.
	 */
	public String maskBillingAddress = "";  
	public String maskPerAddress = "";
	
	protected void parse(JSONObject json) 
	{
		if(json == null) return;
		this.contractId = AppHelper.normalizeText(json.optString("contractId"));
		this.msisdn = AppHelper.normalizeText(json.optString("msisdn"));
		this.billingZipCode = AppHelper.normalizeText(json.optString("billingZipCode"));
		this.billingState = AppHelper.normalizeText(json.optString("billingState"));
		this.billingCity = AppHelper.normalizeText(json.optString("billingCity"));
		this.billingAddr = AppHelper.normalizeText(json.optString("billingAddr"));
		this.perZipCode = AppHelper.normalizeText(json.optString("perZipCode"));
		this.perState = AppHelper.normalizeText(json.optString("perState"));
		this.perCity = AppHelper.normalizeText(json.optString("perCity"));
		this.perAddr = AppHelper.normalizeText(json.optString("perAddr"));
		// This value is read from the key contractStauts, which is spelled differently from the
		// field name.
		this.contractStatus = AppHelper.normalizeText(json.optString("contractStauts"));
		this.maskBillingAddress = AppHelper.normalizeText(json.optString("maskBillingAddress"));
		this.maskPerAddress = AppHelper.normalizeText(json.optString("maskPerAddress"));
	}
}
