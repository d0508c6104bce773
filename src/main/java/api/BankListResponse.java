/*
 * Collects the bankList array into strings of the form bankId-bankName.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListResponse extends BaseResponse {
    /**
     * The list is filled only by appends and is never cleared in parseData, so a second call adds
     * to the entries already here.
     */
    public List bankNames = new ArrayList();

    public BankListResponse() {
    }

    @Override
    protected void parseData(Object data) {
        if (data == null || !(data instanceof JSONObject)) {
            return;
        }

        JSONArray bankList = ((JSONObject) data).optJSONArray("bankList");
        if (bankList == null) {
            return;
        }

        for (int index = 0; index < bankList.length(); index++) {
            // A non-object element gives null here, so the optString call throws; the catch prints
            // it and the loop goes on.
            JSONObject bankItem = bankList.optJSONObject(index);

            try {
                String bankId = bankItem.optString("bankId");
                String bankName = bankItem.optString("bankName");
                // Entries with an empty id or name are skipped; bankId "012" with bankName "Alpha"
                // adds "012-Alpha".
                if (!bankId.isEmpty() && !bankName.isEmpty()) {
                    bankNames.add(bankId + "-" + bankName);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
