/*
 * Base for parsers that keep the whole top-level JSON object and a status string. The get helpers
 * log and return null, 0 or an empty string when a key is missing or has the wrong type.
 */
package api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonHelper {
	public String resultStatus;
	public JSONObject json;
	
	public JsonHelper() {
		resultStatus = "";
		json = null;
	}
	
	public JSONArray getJsonArray(JSONObject j1, String s) {
		JSONArray j2 = null;
		
		try {
			j2 = j1.getJSONArray(s);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return j2;
	}
	
	public int getInt(JSONObject j1, String s) {
		int r = 0;
		
		try {
			r = j1.getInt(s);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return r;
	}

	public String getString(JSONObject j1, String s) {
		String r = "";
		
		try {
			r = j1.getString(s);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return r;
	}	
	
	/**
	 * Null or empty input gives NODATA_ERROR. Malformed JSON, or a top-level value that is not an
	 * object (such as an array failing the cast), gives FORMAT_ERROR. json is replaced only on
	 * success.
	 */
	public void parseJson(String jsonString) {
		Object j1;
		
		try {
			if(jsonString == null || jsonString.equals("")) {
				resultStatus = "NODATA_ERROR";
				return;
			}
			
			j1 = new JSONTokener(jsonString).nextValue();
			
			if(j1 == null) {
				resultStatus = "FORMAT_ERROR";
				return;
			}
			
			json = (JSONObject)j1;			
			resultStatus = "00000";
		}
		catch(Exception e) {
			resultStatus = "FORMAT_ERROR";			
		}
	}		
}
