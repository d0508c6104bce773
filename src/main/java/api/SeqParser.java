/*
 * Clears seq, then copies the seq key verbatim from a JSON object payload. A null or non-object
 * payload ends with seq empty.
 */
package api;

import org.json.JSONObject;

public class SeqParser extends BaseResponse {

    public String seq = "";

	private void init() {
		seq = "";
	}
	

    public SeqParser() {
    }



    @Override
    protected void parseData(Object data) {
        init();

        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            seq = obj.optString("seq");
        }
    }
}
