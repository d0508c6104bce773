/*
 * Reads resultMessage from response data. A null or non-object payload leaves its earlier value.
 */
package api;

import org.json.JSONObject;

public class ResultParser extends BaseResponse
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
