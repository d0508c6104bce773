/*
 * Every field is read through AppHelper.normalizeText from the key of the same name, except
 * message2. message2 takes the payload's message key, which leaves the inherited message field to
 * the base class.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * Reads card status and its messages, then publishes itself as AppHelper.cardInfo after parsing.
 */
public class CardParser extends BaseResponse {
    public String msisdn = "";
    public String cardType = "";
    public String cardNumber = "";
    public String expiredDate = "";
    public String result = "";
    public String message2 = "";
    public String displayMessage = "";
    public String warningMessage = "";
    public String waitingMessage = "";
    public String authWaitingMessage = "";
    public String statusDesc = "";


    public CardParser() {

    }


    /**
     * Runs the base hook, then replaces the global. The card parsed last is what
     * AppHelper.cardInfo exposes.
     */
    @Override
    protected void onParsed() {
        super.onParsed();
        AppHelper.cardInfo = this;
    }

    @Override
    protected void parseData(Object data) {

        // There is no reset, so a null or non-object payload leaves the defaults or an earlier
        // parse's values in place.
        if(data != null && data instanceof JSONObject){
            JSONObject obj = (JSONObject)data;
            msisdn = AppHelper.normalizeText(obj.optString("msisdn"));
            cardType = AppHelper.normalizeText(obj.optString("cardType"));
            cardNumber = AppHelper.normalizeText(obj.optString("cardNumber"));
            expiredDate = AppHelper.normalizeText(obj.optString("expiredDate"));
            result = AppHelper.normalizeText(obj.optString("result"));
            // The message key goes into message2, not the inherited message.
            message2 = AppHelper.normalizeText(obj.optString("message"));
            displayMessage = AppHelper.normalizeText(obj.optString("displayMessage"));
            warningMessage = AppHelper.normalizeText(obj.optString("warningMessage"));
            waitingMessage = AppHelper.normalizeText(obj.optString("waitingMessage"));
            authWaitingMessage = AppHelper.normalizeText(obj.optString("authWaitingMessage"));
            statusDesc = AppHelper.normalizeText(obj.optString("statusDesc"));
        }

    }
}
