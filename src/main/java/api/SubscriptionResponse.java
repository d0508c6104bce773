/*
 * Parses the whole data object into an OldBirdInfo held in detail. onParsed copies that detail
 * into the shared AppSession.oldBirdInfo field.
 */
package api;

import app.util.AppSession;

import org.json.JSONObject;

public class SubscriptionResponse extends BaseResponse {
    public OldBirdInfo detail = null;

    public SubscriptionResponse() {
    }

    private void resetFields() {
        this.detail = new OldBirdInfo();
    }

    private void parseDetail(JSONObject json) {
        if (json == null) return;
        this.detail = new OldBirdInfo();
        this.detail.parse(json);
    }

    @Override
    protected void onParsed() {
        super.onParsed();
        AppSession.oldBirdInfo = this.detail;
    }

    @Override
    protected void parseData(Object data) {
        // The reset installs a fresh, empty OldBirdInfo first, so even a null or non-object
        // payload leaves detail non-null.
        resetFields();

        if (data == null || !(data instanceof JSONObject)) return;

        JSONObject dataObject = (JSONObject) data;

        this.parseDetail(dataObject);
    }

}
