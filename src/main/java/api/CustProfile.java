/*
 * Holds the profile of the logged-in number and fills it from a JSON block. parse writes every
 * text field through AppHelper.normalizeText and turns each flag into a boolean by comparing it
 * with "Y". parse is the only writer shown here, and each call replaces every field from the new
 * block.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Profile of the logged-in number ("custProfile" block of the login and profile replies); the
 * session copies it through AppSession.setCustProfile. Flags are "Y"/"N".
 */
public class CustProfile
{
	public String pid = "";
	public String uid = "";
	public String msisdn = "";
	public String contractId = "";
	public String companyId = "";
	public String custId = "";
	public String acctId = "";
	public String custName = "";
	public String custType = "";
	public String birthday = "";
	public String billingCycle = "";
	public String projectCode = "";
	public String projectName = "";
	public String projectEffectiveDate = "";
	public String expiredDate = "";
	public String contractName = "";
	public String contractActiveDate = "";
	public String contractExpiredDate = "";
	public String displayNickname = "";
	public String nickName = "";
	public String userName = "";
	public String vipType = "";
	public String vipDegree = "";
	public String vipReward = "";
	public String vipStartDate = "";
	public String vipEndDate = "";
	public String tclubTypeName = "";
	public String barcode = "";
	public String gsmToLteFlag = "";
	public String memberBenefitUrl = "";
	/**
	 * Comes from the same block as the profile, so every successful parse replaces the token along
	 * with the other fields.
	 */
	public String sessionToken = "";
	/**
	 * The boolean fields start false and become true only when the normalised value is exactly
	 * "Y"; "y", "true" or a missing key all give false.
	 */
	public boolean isMainMsisdn = false;
	public boolean isU25 = false;
	public boolean isBl = false;
	public boolean billEditable = false;
	public boolean paperBillAvailable = false;
	public boolean showCompareList = false;
	public boolean showSpecialRates = false;

	protected void parse(JSONObject json)
	{
		// A null block returns before any assignment, so the previous values, including
		// sessionToken, survive a reply that lacks the block.
		if(json == null) return;
		// optString yields an empty string for a missing key, so an absent field overwrites the
		// old value with the normalised empty text.
		this.pid = AppHelper.normalizeText(json.optString("pid"));
		this.uid = AppHelper.normalizeText(json.optString("uid"));
		this.msisdn = AppHelper.normalizeText(json.optString("msisdn"));
		this.contractId = AppHelper.normalizeText(json.optString("contractId"));
		this.companyId = AppHelper.normalizeText(json.optString("companyId"));
		this.custId = AppHelper.normalizeText(json.optString("custId"));
		this.acctId = AppHelper.normalizeText(json.optString("acctId"));
		this.custName = AppHelper.normalizeText(json.optString("custName"));
		this.custType = AppHelper.normalizeText(json.optString("custType"));
		this.birthday = AppHelper.normalizeText(json.optString("birthday"));
		this.billingCycle = AppHelper.normalizeText(json.optString("billingCycle"));
		this.projectCode = AppHelper.normalizeText(json.optString("projectCode"));
		this.projectName = AppHelper.normalizeText(json.optString("projectName"));
		this.projectEffectiveDate = AppHelper.normalizeText(json.optString("projectEffectiveDate"));
		this.expiredDate = AppHelper.normalizeText(json.optString("expiredDate"));
		this.contractName = AppHelper.normalizeText(json.optString("contractName"));
		this.contractActiveDate = AppHelper.normalizeText(json.optString("contractActiveDate"));
		this.contractExpiredDate = AppHelper.normalizeText(json.optString("contractExpiredDate"));
		this.displayNickname = AppHelper.normalizeText(json.optString("displayNickname"));
		this.nickName = AppHelper.normalizeText(json.optString("nickName"));
		this.userName = AppHelper.normalizeText(json.optString("userName"));
		this.vipType = AppHelper.normalizeText(json.optString("vipType"));
		this.vipDegree = AppHelper.normalizeText(json.optString("vipDegree"));
		this.vipReward = AppHelper.normalizeText(json.optString("vipReward"));
		this.vipStartDate = AppHelper.normalizeText(json.optString("vipStartDate"));
		this.vipEndDate = AppHelper.normalizeText(json.optString("vipEndDate"));
		this.tclubTypeName = AppHelper.normalizeText(json.optString("tclubTypeName"));
		this.barcode = AppHelper.normalizeText(json.optString("barcode"));
		this.gsmToLteFlag = AppHelper.normalizeText(json.optString("gsmToLteFlag"));
		this.memberBenefitUrl = AppHelper.normalizeText(json.optString("memberBenefitUrl"));
		this.sessionToken = AppHelper.normalizeText(json.optString("sessionToken"));
		// For example, "isMainMsisdn":"Y" gives true, while "N", "" or an absent key gives false.
		this.isMainMsisdn = AppHelper.normalizeText(json.optString("isMainMsisdn")).equals("Y");
		this.isU25 = AppHelper.normalizeText(json.optString("isU25")).equals("Y");
		this.isBl = AppHelper.normalizeText(json.optString("isBl")).equals("Y");
		this.billEditable = AppHelper.normalizeText(json.optString("billEditable")).equals("Y");
		this.paperBillAvailable = AppHelper.normalizeText(json.optString("paperBillAvailable")).equals("Y");
		this.showCompareList = AppHelper.normalizeText(json.optString("showCompareList")).equals("Y");
		this.showSpecialRates = AppHelper.normalizeText(json.optString("showSpecialRates")).equals("Y");
	}
}
