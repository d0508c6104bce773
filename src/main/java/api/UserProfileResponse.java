/*
 * Splits a JSON object payload into an AccountDetail built from its userProfile key and a
 * CustProfile built from its custProfile key. Each of these is parsed by its own class.
 */
package api;

import org.json.JSONObject;

/* 查詢用戶資訊 */
public class UserProfileResponse extends BaseResponse {
    public CustProfile custProfile = null;
    public AccountDetail userProfile = null;

    public UserProfileResponse() {
    }

    /**
     * Only custProfile is renewed here, so it is non-null after parseData. userProfile stays null,
     * or keeps an earlier object, when its key is missing.
     */
    private void resetFields() {
        this.custProfile = new CustProfile();
    }

    private void parseCustProfile(JSONObject json) {
        if (json == null) return;
        this.custProfile = new CustProfile();
        this.custProfile.parse(json);
    }

    private void parseUserProfile(JSONObject json) {
        if (json == null) return;
        this.userProfile = new AccountDetail();
        this.userProfile.parse(json);
    }

    @Override
    protected void parseData(Object data) {
        resetFields();

        if (data == null || !(data instanceof JSONObject)) return;

        JSONObject dataObject = (JSONObject) data;
        this.parseUserProfile(dataObject.optJSONObject("userProfile"));

        this.parseCustProfile(dataObject.optJSONObject("custProfile"));
    }

}
