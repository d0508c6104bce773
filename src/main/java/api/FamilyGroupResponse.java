/*
 * Maps the family group data object onto string fields, "Y" flags and a list of record strings.
 * parseData first clears every field, so non-object data leaves a blank state. BaseResponse only
 * calls parseData for successful or forced parses.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Family group details and records. All text goes through AppHelper.normalizeText, and the
 * instance publishes itself through AppHelper.familyGroup.
 */
public class FamilyGroupResponse extends BaseResponse {
	/**
	 * Filled from the keys "cgsErrcode" and "cgsErrMsg", which differ from the field names.
	 */
	public String cgsErrorCode;
	public String cgsErrorMessage;
	public String title;
	public String subtitle;
	public String description;
	public String memberMaximum;
	public String memberCount;
	
	public String memberRemainder;
	public String moreUrl;
	public String shareText;
	
	public String recordTitle;
	public List recordList;
	
	/**
	 * Set from the key "showCGC". Each boolean here is true only when the normalized value is
	 * exactly "Y".
	 */
	public boolean showCgc;
	public boolean isMaster;
	public boolean showRecordButton;
	public boolean showMember;
	public boolean showShareButton;

	public FamilyGroupResponse() {
		super();
		cgsErrorCode = "";
		cgsErrorMessage = "";
		title = "";
		subtitle = "";
		description = "";
		memberMaximum = "";
		memberCount = "";
		memberRemainder = "";
		moreUrl = "";
		
		recordTitle = "";
		shareText = "";		
		recordList = new ArrayList();
		
		showCgc = false;
		isMaster = false;
		showRecordButton = false;
		showMember = false;
		showShareButton = false;
	}
	
	/**
	 * Covers only this class's fields and empties recordList, so repeated parses do not pile up
	 * records; code and message are reset by BaseResponse.
	 */
	private void resetFields() {
		recordTitle = "";
		shareText = "";		
		cgsErrorCode = "";
		cgsErrorMessage = "";
		title = "";
		subtitle = "";
		description = "";
		memberMaximum = "";
		memberCount = "";
		memberRemainder = "";
		moreUrl = "";
		
		recordList.clear();
		showCgc = false;
		isMaster = false;
		showRecordButton = false;
		showMember = false;
		showShareButton = false;
	}
	
	@Override
	protected void onParsed() {
		super.onParsed();
		AppHelper.familyGroup = this;
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j1;
		JSONArray arrList;
		String s;
		
		// Runs before the type check, so non-object data yields empty fields rather than stale
		// ones.
		resetFields();
		
		if(obj == null || !(obj instanceof JSONObject))
			return;
		
		j1 = (JSONObject)obj;
		
		cgsErrorCode = AppHelper.normalizeText(j1.optString("cgsErrcode"));
		cgsErrorMessage = AppHelper.normalizeText(j1.optString("cgsErrMsg"));
		title = AppHelper.normalizeText(j1.optString("title"));
		subtitle = AppHelper.normalizeText(j1.optString("subtitle"));
		description = AppHelper.normalizeText(j1.optString("description"));
		memberMaximum = AppHelper.normalizeText(j1.optString("memberMaximum"));
		moreUrl = AppHelper.normalizeText(j1.optString("moreUrl"));
		memberCount = AppHelper.normalizeText(j1.optString("memberCount"));
		memberRemainder = AppHelper.normalizeText(j1.optString("memberRemainder"));
		shareText = AppHelper.normalizeText(j1.optString("shareText"));
		
		isMaster = AppHelper.normalizeText(j1.optString("isMaster")).equals("Y");
		showRecordButton = AppHelper.normalizeText(j1.optString("showRecordButton")).equals("Y");
		showShareButton = AppHelper.normalizeText(j1.optString("showShareButton")).equals("Y");
		showCgc = AppHelper.normalizeText(j1.optString("showCGC")).equals("Y");
		showMember = AppHelper.normalizeText(j1.optString("showMember")).equals("Y");
		recordTitle = AppHelper.normalizeText(j1.optString("recordTitle"));
		// Records are kept as strings; an element whose normalized text is empty is skipped, so a
		// three-element array with one such entry gives two records.
		arrList = j1.optJSONArray("recordList");
		
		if(arrList != null) {
			for(int i = 0; i < arrList.length(); i++) {
				s = AppHelper.normalizeText(arrList.optString(i));
				
				if(!s.equals(""))
					recordList.add(s);
			}
		}
		
	}
}
