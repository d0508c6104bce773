/*
 * Reads resultMessage from response data. A null or non-object payload leaves it as it was.
 */
package api;

import org.json.JSONObject;

public class MessageParser extends BaseResponse 
{
	public String resultMessage = "";
	
	@Override
	protected void parseData(Object data) 
	{
		if(!(data instanceof JSONObject)) return;
		JSONObject json = (JSONObject) data;
		resultMessage = json.optString("resultMessage");
	}
}
