/*
 * Reads the DIY summary flags and texts, then turns "appliedList" and "candidateList" into
 * TripleText entries with the same mapping: first is svcName, second preApplyDate, third iconURL.
 * resetFields runs before the type check, so non-object data leaves blank texts, false flags and
 * empty lists.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Parses the VAS DIY summary with its applied and candidate service lists, and publishes itself
 * through AppHelper.vasDiy.
 */
public class VasDiyResponse extends BaseResponse {
	public boolean showVasDiy;
	/**
	 * Set from the key "isBinding".
	 */
	public boolean binding;
	public String title;
	public String subtitle;
	public String description;
	public String bindingText;
	public String vasDiyUrl;
	public String shareText;
	public boolean showShareButton;
	public List<TripleText> appliedList;
	public List<TripleText> candidateList;
	
	public VasDiyResponse() {
		super();
		showVasDiy = false;
		binding = false;
		title = "";
		subtitle = "";
		description = "";
		bindingText = "";
		vasDiyUrl = "";
		shareText = "";
		showShareButton = false;
		appliedList = new ArrayList<TripleText>();
		candidateList = new ArrayList<TripleText>();
	}
	
	private void resetFields() {
		showVasDiy = false;
		binding = false;
		title = "";
		subtitle = "";
		description = "";
		bindingText = "";
		vasDiyUrl = "";
		shareText = "";
		showShareButton = false;
		appliedList.clear();
		candidateList.clear();
	}
	
	@Override
	protected void onParsed() {
		super.onParsed();
		AppHelper.vasDiy = this;
	}
	
	@Override
	protected void parseData(Object obj) {
		JSONObject j1, j2;
		// item holds the candidate array, not a single entry.
		JSONArray arrList, item;
		TripleText d;
		
		resetFields();
		
		if(obj == null || !(obj instanceof JSONObject))
			return;
		
		j1 = (JSONObject)obj;
		// Flags are true only for the exact raw string "Y"; no normalizeText is applied in this
		// class.
		showVasDiy = j1.optString("showVasDiy").equals("Y");
		binding = j1.optString("isBinding").equals("Y");
		title = j1.optString("title");
		subtitle = j1.optString("subtitle");
		description = j1.optString("description");
		bindingText = j1.optString("bindingText");
		vasDiyUrl = j1.optString("vasDiyUrl");
		shareText = j1.optString("shareText");
		showShareButton = j1.optString("showShareButton").equals("Y");
		
		arrList = j1.optJSONArray("appliedList");
		item = j1.optJSONArray("candidateList");
		
		if(arrList != null) {	
			// Each element must be an object: optJSONObject returns null otherwise, and the field
			// reads that follow depend on it.
			for(int i = 0; i < arrList.length(); i++) {
				j2 = arrList.optJSONObject(i);	
				d = new TripleText();
				d.first = j2.optString("svcName");
				d.second = j2.optString("preApplyDate");				
				d.third = j2.optString("iconURL");		
				appliedList.add(d);
			}
		}

		if(item != null) {
			for(int i = 0; i < item.length(); i++) {
				j2 = item.optJSONObject(i);	
				d = new TripleText();
				d.first = j2.optString("svcName");
				d.second = j2.optString("preApplyDate");				
				d.third = j2.optString("iconURL");		
				candidateList.add(d);
			}
		}
	}
}
