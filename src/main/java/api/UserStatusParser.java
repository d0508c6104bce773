/*
 * init first clears all nine strings. parseData then fills each from the key of the same name
 * through normalizeText. A null or non-object payload therefore ends with every field empty.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class UserStatusParser extends BaseResponse {
	public String pid = "";
	public String uid = "";
	public String email = "";
	public String title = "";
	public String userStatus = "";
	public String requireRegister = "";
	public String isTstarUser = "";
	public String showIdInput = "";
	public String contractId = "";
	

    
    public UserStatusParser() {
    }



	/**
	 * Called at the start of parseData so that no value from an earlier response survives.
	 */
	private void init() {
		pid = "";
		uid = "";
		email = "";
		title = "";
		userStatus = "";
		requireRegister = "";
		isTstarUser = "";
		showIdInput = "";
		contractId = "";
	}

    


    @Override
    protected void parseData(Object data) {

        init();

        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            pid = AppHelper.normalizeText(obj.optString("pid"));
            uid = AppHelper.normalizeText(obj.optString("uid"));
            email = AppHelper.normalizeText(obj.optString("email"));
            title = AppHelper.normalizeText(obj.optString("title"));
            userStatus = AppHelper.normalizeText(obj.optString("userStatus"));
            requireRegister = AppHelper.normalizeText(obj.optString("requireRegister"));
            // The flag-like fields stay text. Any comparison is up to the caller.
            isTstarUser = AppHelper.normalizeText(obj.optString("isTstarUser"));
            showIdInput = AppHelper.normalizeText(obj.optString("showIdInput"));
            contractId = AppHelper.normalizeText(obj.optString("contractId"));

        }

    }
}
