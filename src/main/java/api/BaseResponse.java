/*
 * Base class for the response types: parse reads the shared code, message and errorMessage from a
 * JSON string, passes the "data" value to the subclass's parseData, then calls the onParsed hook.
 */
package api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

public abstract class BaseResponse implements Serializable {
	public String code;
	public String message;
	public String errorMessage;
	
	public BaseResponse() {
		code = "";
		message = "";
		errorMessage = "";
	}
	
	protected abstract void parseData(Object obj);
	
	protected void onParsed() {
		
	}
	
	public boolean isSuccess() {
		return code.equals("00000");
	}
	
	private void resetFields() {
		code = "";
		message = "";
		errorMessage = "";
	}
	
	public void parse(String jsonString) {
		parseForced(jsonString, false);
	}
	
	public void parseForced(String jsonString, boolean forceParse) {
		JSONObject j1 = null;
		Object obj = null;
		
		resetFields();
		
		if(jsonString == null || jsonString.isEmpty()) {
			code = "44444444";
			message = "系統忙碌中，請稍候再試。";
			return;
		}
		
		try {
			j1 = new JSONObject(jsonString);
			code = j1.getString("code");
			message = AppHelper.normalizeText(j1.optString("message"));
			errorMessage = AppHelper.normalizeText(j1.optString("errorMessage"));
			obj = j1.opt("data");
		}
		catch(JSONException e) {
			code = "33333333";
			message = "系統忙碌中，請稍候再試。";
		}
		
		// Empty input sets code 44444444 and returns before onParsed. Invalid JSON sets 33333333.
		// Neither code equals "00000", so parseData runs for them only when forced, and then with
		// null data.
		if(isSuccess() || forceParse)
			parseData(obj);
		
		onParsed();
	}
}
