/*
 * Reads the member type, email address, status text and result message from response data.
 */
package api;

import org.json.JSONObject;

public class MemberStatus extends BaseResponse
{
	public String memberType = "";
	public String emailAddress = "";
	public String statusText = "";
	public String resultMessage = "";
	
	@Override
	protected void parseData(Object data) {
		// instanceof is false for null, so this one test also covers a missing payload and leaves
		// the fields unchanged.
		if(!(data instanceof JSONObject)) return;
		JSONObject json = (JSONObject) data;
		this.memberType = json.optString("memberType");
		this.emailAddress = json.optString("emailAddress");
		this.statusText = json.optString("statusText");
		this.resultMessage = json.optString("resultMessage");
	}
}
