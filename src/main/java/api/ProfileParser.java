/*
 * parseData clears the result texts and the five nested models through init. It then reads isRX,
 * resultCode and resultText, and hands each nested JSON object to a helper that builds its model
 * and calls its parse. A nested model stays null when its object is absent, so callers must check
 * each one.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class ProfileParser extends BaseResponse {

	/**
	 * Not reset by init, so a null or non-object payload keeps the rx value of an earlier parse.
	 */
	public boolean rx = false;
	public CustProfile custProfile = null;
	public BillingAddressInfo custInfoBrief = null;
	public AccountDetail userProfile = null;
	public OldBirdInfo oldBird5gExp = null;
	public RenewInfo rtQualify = null;
	public String resultCode = "";
	public String resultText = "";
	
    public ProfileParser() {
    }

	/**
	 * Runs before the type check, so a failed payload leaves every nested model null.
	 */
	private void init() {
		resultCode = "";
		resultText = "";
		custInfoBrief = null;
		custProfile = null;
		userProfile = null;
		oldBird5gExp = null;
		rtQualify = null;
	}

    
    /**
     * Each helper returns early on a null object, so only present sections allocate a model.
     */
    private void parseCustInfoBrief(JSONObject data){
    	if (data == null) return;
    	custInfoBrief = new BillingAddressInfo();
    	custInfoBrief.parse(data);
    }

    private void parseCustProfile(JSONObject data){
    	if (data == null) return;

    	custProfile = new CustProfile();
    	custProfile.parse(data);
    }

    private void parseRtQualify(JSONObject data){
    	if (data == null) return;
    	rtQualify = new RenewInfo();
    	rtQualify.parse(data);
    }

    private void parseOldBird5gExp(JSONObject data){
    	if (data == null) return;
    	oldBird5gExp = new OldBirdInfo();
    	oldBird5gExp.parse(data);
    }
    
    private void parseUserProfile(JSONObject data){
    	if (data == null) return;
    	userProfile = new AccountDetail();
    	userProfile.parse(data);
    }
	


    @Override
    protected void parseData(Object data) {

    	init();
    	
        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            // rx is true only when the normalized isRX value is exactly "Y".
            rx = AppHelper.normalizeText(obj.optString("isRX")).equals("Y");
            resultCode = AppHelper.normalizeText(obj.optString("resultCode"));
            resultText = AppHelper.normalizeText(obj.optString("resultText"));
            // The key names map to fields of different names: custInfoBrief holds a
            // BillingAddressInfo, userProfile an AccountDetail, oldBird5gExp an OldBirdInfo, and
            // rtQualify a RenewInfo.
            parseCustProfile(obj.optJSONObject("custProfile"));
            parseCustInfoBrief(obj.optJSONObject("custInfoBrief"));
            parseUserProfile(obj.optJSONObject("userProfile"));
        	parseOldBird5gExp(obj.optJSONObject("oldBird5gExp"));
        	parseRtQualify(obj.optJSONObject("rtQualify"));
        }

    }
}
