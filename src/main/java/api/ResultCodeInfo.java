/*
 * Reads resultCode and resultText from response data.
 */
package api;

import org.json.JSONObject;

public class ResultCodeInfo extends BaseResponse 
{
	public String resultCode = "";
	public String resultText = "";

	@Override
	protected void parseData(Object data) 
	{
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;		
			
			this.resultCode = json.optString("resultCode");
			this.resultText = json.optString("resultText");
		}
	}
	
	public boolean isResultCodeSuccess()
	{
		// True only for the exact string "00000". An empty code from a missing key, or "0", gives
		// false.
		return resultCode.equals("00000");
	}
}
