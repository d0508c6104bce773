/*
 * Builds on ApiResponse.parse, which must run first because it fills this.data; after that,
 * resultMessage is read from data when data is a JSON object.
 */
package api;

import org.json.JSONObject;

public class ErrorMessageResponse extends ApiResponse {
    public String resultMessage = "";

    public ErrorMessageResponse() {
    }

    @Override
    public void parse(String jsonString) {
        super.parse(jsonString);

        if (this.data == null || !(this.data instanceof JSONObject)) return;

        JSONObject dataObject = (JSONObject) this.data;
        this.resultMessage = dataObject.optString("resultMessage");
    }

}
