/*
 * Copies every field of each "custProfiles" element as a string into a new CustomerProfile.
 * parseData runs only on success or when forced, but onParsed runs after any non-empty input, so
 * even a failed response replaces the shared reference.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Holds the customer profiles from "custProfiles" and publishes itself through
 * AppHelper.customerProfile.
 */
public class CustomerProfileResponse extends BaseResponse {
	public List profiles;
	
	public CustomerProfileResponse() {
		super();
		profiles = new ArrayList();
	}
	
	@Override
	protected void onParsed() {
		super.onParsed();
		AppHelper.customerProfile = this;
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j1, j2;
		JSONArray cpList;
		CustomerProfile profile;
		
		if(obj == null || !(obj instanceof JSONObject))
			return;

		// The list is cleared only for object data, so non-object data keeps the earlier profiles.
		profiles.clear();
		
		j1 = (JSONObject)obj;
		cpList = j1.optJSONArray("custProfiles");
		
		// An element that is not an object makes optJSONObject return null and the field reads
		// throw; the catch logs this and keeps the profiles added before it.
		try {
			if(cpList != null) {	
				for(int i = 0; i < cpList.length(); i++) {
					j2 = cpList.optJSONObject(i);
					profile = new CustomerProfile();
					profile.msisdn = j2.optString("msisdn");
					profile.displayMsisdn = j2.optString("displayMsisdn");
					profile.contractId = j2.optString("contractId");
					profile.acctId = j2.optString("acctId");
					profile.companyId = j2.optString("companyId");
					profile.userState = j2.optString("userState");
					profile.custId = j2.optString("custId");
					profile.contractStatus = j2.optString("contractStatus");
					profile.creditStatus = j2.optString("creditStatus");
					profile.riskStatus = j2.optString("riskStatus");
					profile.billingCycle = j2.optString("billingCycle");
					profile.projectCode = j2.optString("projectCode");
					profile.imsi = j2.optString("imsi");
					profile.birthday = j2.optString("birthday");
					profile.custType = j2.optString("custType");
					profile.isMainMsisdn = j2.optString("isMainMsisdn");
					profiles.add(profile);		
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
