/*
 * Reads app version data from the first element of the data array: the minimum and current version
 * names and codes, a title, a message, a memo and accountDeletion. Unlike the BaseResponse types,
 * it overrides JsonHelper.parseJson and reads this.json after the super call has run.
 */
package api;

import org.json.JSONObject;

public class VersionInfoResponse extends JsonHelper {
    public String minVersion = "";
    public int minVersionCode = 0;

    public String currentVersion = "";
    public int currentVersionCode = 0;

    public String title = "";
    public String message = "";

    public String memo = "";

    public String accountDeletion = "";

    public VersionInfoResponse() {
    }

    @Override
    public void parseJson(String json) {
        super.parseJson(json);

        try {
            // Only index 0 is read, and any exception while reading, such as from an empty data
            // array, lands in the catch below.
            JSONObject itemObject = getJsonArray(this.json, "data").getJSONObject(0);

            this.title = getString(itemObject, "title");
            this.message = getString(itemObject, "message");

            this.minVersion = getString(itemObject, "minVer");
            this.minVersionCode = getInt(itemObject, "minVerCode");

            this.currentVersion = getString(itemObject, "curVer");
            this.currentVersionCode = getInt(itemObject, "curVerCode");

            this.memo = getString(itemObject, "memo1");
            this.accountDeletion = getString(itemObject, "accountDeletion");

        } catch (Exception e) {
            // Fields assigned before the failure keep their new values; only resultStatus signals
            // the error.
            this.resultStatus = "FORMAT_ERROR";
        }

        // The parsed tree is dropped on both the success and the failure path, so this.json is
        // null once parseJson returns.
        this.json = null;
    }
}
