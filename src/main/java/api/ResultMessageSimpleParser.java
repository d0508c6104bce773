/*
 * Reads only the resultMessage key verbatim from a JSON object payload. A null or non-object
 * payload leaves the current value unchanged.
 */
package api;

import org.json.JSONObject;

public class ResultMessageSimpleParser extends BaseResponse {
	public String resultMessage = "";


    public ResultMessageSimpleParser() {

    }



    @Override
    protected void parseData(Object data) {

        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            resultMessage = obj.optString("resultMessage");
        }

    }
}
