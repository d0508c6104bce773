/*
 * Posts the billing profile query for the session's number, contract and account, plus osType, as
 * requestId to the e-bill type URL. The reply goes to the caller's callback, which tells it apart
 * by that id.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import api.ResultCallback;

/**
 * The billing profile query of the logged-in number (bill type, bill e-mail and address, and which
 * of them may be edited). The reply is a BillingProfile; callers keep it in AppHelper.billingProfile.
 */
public abstract class AccountService {

    public static void queryBillingProfile(int requestId, ResultCallback callback) {
        JSONObject body = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            body.put("msisdn", AppSession.msisdn);
            body.put("contractId", AppSession.contractId);
            body.put("acctId", AppSession.acctId);
            body.put("osType", "2");
            // Passed as both of aesEncrypt's first two arguments. The encrypted body sits under
            // data, next to moduleName "app".
            String aesKey = "AES_KEY_16_CHARS";
            request.put("moduleName", "app");
            request.put("data", AppHelper.aesEncrypt(aesKey, aesKey, body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(requestId, callback, ApiUrls.getEbillBillTypeUrl(), "POST", request, null);
    }
}
