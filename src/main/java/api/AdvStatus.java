/*
 * Reads the single allowAdv text from the response data and leaves it empty when data isn't a JSON
 * object.
 */
package api;

import org.json.JSONObject;

public class AdvStatus extends BaseResponse
{
	public String allowAdv = "";
	
	@Override
	protected void parseData(Object data) 
	{
		if(data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject) data;
			allowAdv = json.optString("allowAdv");
		}
	}
}
