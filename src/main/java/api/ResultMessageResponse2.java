/*
 * Extends ApiResponse directly and overrides parse. It lets the base parse fill data and run
 * onData, then reads resultMessage from that data.
 */
package api;

import org.json.JSONObject;

public class ResultMessageResponse2 extends ApiResponse
{
	public String resultMessage = "";

	@Override
	public void parse(String jsonText) 
	{
		super.parse(jsonText);
		
		if(data != null && data instanceof JSONObject)
		{				
			JSONObject json = (JSONObject) data;
			resultMessage = json.optString("resultMessage");
		}
	}
}
