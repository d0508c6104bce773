/*
 * Holds status, button, notice and other text fields read from one JSON object, plus a list of
 * content entries. LoginInfo fills a fresh instance from the oldBird5gExp object. The scalar
 * values pass through AppHelper.normalizeText, but the contentList entries don't.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class OldBirdInfo 
{
	public String showOldBird5gExp = "";
	public String hasEcRt = "";
	public String resultCode = "";	
	public String oldBird5gExpStatus = "";
	public String buttonStatus = "";
	public String buttonText = "";
	public String notice = "";
	public String wording = "";
	public String alertMessage = "";
	public String durDays = "";
	public String tips = "";
	public String earlyBird5gExping = "";
	
	public String oldBird5gExping = "";
	public String regEndDate = "";
	public List contentList = new ArrayList();
	
	protected void parse(JSONObject json)
	{
		if(json == null) return;
		this.showOldBird5gExp = AppHelper.normalizeText(json.optString("showOldBird5gExp"));
		this.hasEcRt = AppHelper.normalizeText(json.optString("hasEcRt"));
		this.resultCode = AppHelper.normalizeText(json.optString("resultCode"));	
		this.oldBird5gExpStatus = AppHelper.normalizeText(json.optString("oldBird5gExpStatus"));
		this.wording = AppHelper.normalizeText(json.optString("wording"));
		this.buttonStatus = AppHelper.normalizeText(json.optString("buttonStatus"));
		this.buttonText = AppHelper.normalizeText(json.optString("buttonText"));
		this.notice = AppHelper.normalizeText(json.optString("notice"));
		this.alertMessage = AppHelper.normalizeText(json.optString("alertMessage"));

		this.durDays = AppHelper.normalizeText(json.optString("durDays"));
		this.tips = AppHelper.normalizeText(json.optString("tips"));
		this.earlyBird5gExping = AppHelper.normalizeText(json.optString("earlyBird5gExping"));
		this.oldBird5gExping = AppHelper.normalizeText(json.optString("oldBird5gExping"));
		this.regEndDate = AppHelper.normalizeText(json.optString("regEndDate"));
		
		JSONArray list = json.optJSONArray("contentList");
		// When contentList is missing, the scalar fields above are already set and only the list
		// stays as it was.
		if(list == null) return;
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject item = list.optJSONObject(i);
			// Elements that aren't objects are skipped without error.
			if(item == null) continue;
			
			KeyValue kv = new KeyValue();			
			// Each entry maps the item's text to KeyValue.key and its desc to KeyValue.value. For
			// {"text":"A","desc":"B"} the list gains key A and value B.
			kv.key = item.optString("text");
			kv.value = item.optString("desc");
			
			this.contentList.add(kv);
		}
	}
}
