/*
 * Reads a popup's allowed flag, its message, and the text, action and URL for its two buttons from
 * response data. onParsed runs the inherited onParsed and then publishes this instance through the
 * static AppHelper.popupConfig.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class PopupConfig extends BaseResponse  
{
	public String allowed = "";
	public String message3 = "";
	public String leftBtnText = "";
	public String leftBtnAction = "";
	public String rightBtnText = "";
	public String rightBtnAction = "";
	public String rightBtnUrl = "";
	
	@Override
	protected void onParsed() 
	{
		super.onParsed();
		AppHelper.popupConfig = this;
	}
	
	@Override
	protected void parseData(Object data) 
	{
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;
			this.allowed = json.optString("allowed");
			// message3 is filled from the key message.
			this.message3 = json.optString("message");
			this.leftBtnText = json.optString("leftBtnText");
			this.leftBtnAction = json.optString("leftBtnAction");
			this.rightBtnText = json.optString("rightBtnText");
			this.rightBtnAction = json.optString("rightBtnAction");
			this.rightBtnUrl  = json.optString("rightBtnUrl");
		}
	}
}
