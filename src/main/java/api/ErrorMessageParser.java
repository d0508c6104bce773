/*
 * Reads only resultMessage from the response data. It keeps its previous value when data isn't a
 * JSON object.
 */
package api;

import org.json.JSONObject;

public class ErrorMessageParser extends BaseResponse 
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
