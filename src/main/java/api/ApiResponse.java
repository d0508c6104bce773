/*
 * Base parser that splits a JSON response into code, message, error fields and a data object, then
 * hands data to the onData hook, which does nothing here.
 */
package api;

import org.json.JSONObject;

public abstract class ApiResponse 
{

	public String code = "";
	public String message = "";
	public String errorMessage = "";
	public String errorCode = "";
		
	protected JSONObject data = null;
	
	public void parse(String jsonText)
	{
		try
		{
			JSONObject json = new JSONObject(jsonText);
			this.code = json.optString("code");
			this.message = json.optString("message");
			this.errorCode = json.optString("errorCode");
			this.errorMessage = json.optString("errorMessage");	
			this.data = json.optJSONObject("data");
		}
		catch (Exception e) 
		{
			// Malformed text lands here and gets a fixed busy message; onData below still runs.
			this.message = "系統忙碌中，請稍候再試。";		
		}
		onData(this.data);
	}
	
	protected void onData(Object data)
	{
		
	}
		
}
