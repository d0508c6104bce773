/*
 * Reads whether to show a button, plus its label and target URL, from response data.
 */
package api;

import org.json.JSONObject;

public class ButtonInfo extends BaseResponse 
{
	public boolean showButton = false;
	public String buttonText = "";
	public String buttonUrl = "";
	
	@Override
	protected void parseData(Object data) 
	{
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;
			// endsWith means any value ending in "Y" turns the button on. An empty value gives
			// false.
			this.showButton  = json.optString("showButton").endsWith("Y");
			this.buttonText = json.optString("buttonText");
			this.buttonUrl = json.optString("buttonUrl");
		}
	}
}
