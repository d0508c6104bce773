/*
 * Parses a login response into a token, account flags and several nested profile objects, each
 * built by its own parse helper. parseData first clears earlier results with resetFields, then
 * reads the scalar fields, and the showLiteUI flag picks the branch. The lite path reads only
 * userProfile. The full path reads custProfile, custInfoBrief, userProfile, oldBird5gExp,
 * rtQualify and the overlays block. A nested object stays null when its key is missing or isn't a
 * JSON object.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class LoginInfo extends BaseResponse 
{
	public String token = "";
	public String roleType = "";
	public boolean isRX = false;
	public String isPostpaid = "";	
	public CustProfile custProfile = null;
	public BillingAddressInfo billingInfo = null;
	public AccountDetail userProfile = null;
	public OldBirdInfo oldBird5gExp = null;
	public RenewInfo rtQualify = null;
	public String loginFailCount = "";   
	public boolean migration = false ;
	public boolean needCaptcha = false;
	public boolean showLiteUI = false;
	public boolean isSpreadVascp = true;
	
	public String overlayTitle = "";
	public String overlayLinkUrl = "";
	public String overlayButtonText = "";
	public String overlayAppButtonText = "";
	public String overlayImageUrl = "";
	public String overlayUbaAction = "";
	public String overlayId = "";
	public String overlayVersion = "";
	public String overlaySort = "";
	
	/**
	 * Runs at the start of every parseData so a reused instance doesn't keep a token, profiles or
	 * overlay text from an earlier login. isSpreadVascp goes back to its default of true.
	 */
	private void resetFields()
	{
		this.token = "";
		this.isPostpaid = "";
		this.needCaptcha = false;
		this.loginFailCount = "";
		this.custProfile = null;   
		this.billingInfo = null;
		this.userProfile = null;
		this.oldBird5gExp = null;
		this.rtQualify = null;
		this.migration = false;
		
		this.isSpreadVascp = true;
		this.overlayTitle = "";
		this.overlayLinkUrl = "";
		this.overlayButtonText = "";
		this.overlayAppButtonText = "";
		this.overlayUbaAction = "";
		this.overlayId = "";
		this.overlayVersion = "";
		this.overlaySort = "";
	}
	
	/**
	 * The custInfoBrief object feeds the billingInfo field. Each of these helpers creates a new
	 * instance rather than updating an existing one.
	 */
	private void parseCustInfoBrief(JSONObject json)
	{
		if(json == null) return;
		this.billingInfo = new BillingAddressInfo();
		this.billingInfo.parse(json);
	}	
	
	private void parseCustProfile(JSONObject json)
	{ 
		if(json == null) return;
		this.custProfile = new CustProfile();
		this.custProfile.parse(json);
	}
	
	private void parseRtQualify(JSONObject json)
	{ 
		if(json == null) return;
		this.rtQualify = new RenewInfo();
		this.rtQualify.parse(json);
	}
	
	private void parseOldBird5g(JSONObject json)
	{
		if(json == null) return;
		this.oldBird5gExp = new OldBirdInfo();
		this.oldBird5gExp.parse(json);
	}
	
	private void parseUserProfile(JSONObject json)
	{
		if(json == null) return;		
		this.userProfile = new AccountDetail();
		this.userProfile.parse(json);
	}	
	
	@Override
	protected void parseData(Object data) 
	{
		resetFields();

		if(data !=null && data  instanceof  JSONObject)
		{
			JSONObject json = (JSONObject) data;
			
			// These flags compare the normalized text with "Y", so only a value that normalizes to
			// "Y" gives true.
			isRX = AppHelper.normalizeText(json.optString("isRX")).equals("Y");
			isPostpaid = AppHelper.normalizeText(json.optString("isPostpaid"));
			token = AppHelper.normalizeText(json.optString("token"));
			roleType = AppHelper.normalizeText(json.optString("roleType"));
			loginFailCount = AppHelper.normalizeText(json.optString("loginFailCount"));
			migration = AppHelper.normalizeText(json.optString("migration")).equals("Y");
			needCaptcha = AppHelper.normalizeText(json.optString("needCaptcha")).equals("Y");
			// The test is inverted: this flag stays true unless the value normalizes to exactly
			// "N", so any other value keeps it on.
			isSpreadVascp = !AppHelper.normalizeText(json.optString("isSpreadVascp")).equals("N");
			
			showLiteUI = AppHelper.normalizeText(json.optString("showLiteUI")).equals("Y");
			// Example: with showLiteUI "Y" and both userProfile and custProfile present, only
			// userProfile is parsed. custProfile, billingInfo, oldBird5gExp and rtQualify stay
			// null from resetFields, and the overlays block isn't read.
			if (showLiteUI)
			{
				parseUserProfile(json.optJSONObject("userProfile"));
			}
			else
			{
				parseCustProfile(json.optJSONObject("custProfile"));				
				parseCustInfoBrief(json.optJSONObject("custInfoBrief"));
				parseUserProfile(json.optJSONObject("userProfile"));
				parseOldBird5g(json.optJSONObject("oldBird5gExp"));
				parseRtQualify(json.optJSONObject("rtQualify"));
				
				JSONObject jsonOverlay = json.optJSONObject("overlays");
				// Overlay values are stored as raw optString results, without normalizeText,
				// unlike the fields above.
				if(jsonOverlay != null)
				{
					overlayTitle = jsonOverlay.optString("title");
					overlayLinkUrl = jsonOverlay.optString("linkUrl");
					overlayButtonText = jsonOverlay.optString("buttonText");
					overlayAppButtonText = jsonOverlay.optString("appButtonText");
					overlayImageUrl = jsonOverlay.optString("imageUrl");
					overlayUbaAction = jsonOverlay.optString("ubaAction");
					overlayId = jsonOverlay.optString("id");
					overlayVersion = jsonOverlay.optString("version");
					overlaySort = jsonOverlay.optString("sort");					
				}
			}
		}
	}

}
