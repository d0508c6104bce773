/*
 * Reads resultMessage from the data payload. Null or non-object data leaves its earlier value.
 */
package api;

import org.json.JSONObject;

public class ResultMessageParser2 extends BaseResponse 
{
	public String resultMessage = "";
	
	@Override
	protected void parseData(Object data) 
	{
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;
			this.resultMessage = json.optString("resultMessage");
		}
	}
}
