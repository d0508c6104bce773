/*
 * Drives a contact-us form from start to end. A subclass asks for the category list with
 * requestCategories, registers its consent box with setupPrivacyCheckBox, then calls submitRequest
 * with a filled SubmitRequest. submitRequest runs the subclass's validate and checks consent. It
 * then flattens the form into JSON, wraps it with envelope and posts it as request 5086, with this
 * fragment as the callback. Every result reaches onResponse through onApiResult. The base class
 * acts only on 5086: on success it shows the server's message and closes the page on tap, and on
 * failure it shows the message and keeps the form.
 */
package app.feedback;

import android.content.DialogInterface;
import android.widget.CheckBox;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import api.EmptyParser2;
import api.ResultCallback;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import base.BaseFragment;
import net.HttpResult;

/**
 * Base of the contact-us forms: loads the feedback categories (5085), checks the form and the
 * privacy consent, and sends the filled form as a new issue (5086).
 */
public abstract class BaseFeedbackFragment extends BaseFragment {

    /**
     * Set only by setupPrivacyCheckBox. While it is null, submitRequest skips the consent check,
     * so a form without the box can still be sent.
     */
    private CheckBox privacyCheckBox;

    /** The form's fields; the request carries each under its own name. */
    public static class SubmitRequest {
        /**
         * These two are sent as JSON numbers. Every other field defaults to an empty string, so an
         * untouched field still goes out as "" instead of being left out of the body.
         */
        public int requestType;
        public int addressType;
        public String name = "";
        public String cellphone = "";
        public String telAreaDay = "";
        public String telNumberDay = "";
        public String telExtDay = "";
        public String telAreaNight = "";
        public String telNumberNight = "";
        public String email = "";
        public String typeCode = "";
        public String description = "";
        public String mainType = "";
        public String subType = "";
        public String signalType = "";
        public String signalStrength = "";
        public String city = "";
        public String area = "";
        public String address = "";
        public String addressDetail = "";
    }

    /** Checks the form's fields and shows what is wrong; true when it may be sent. */
    protected abstract boolean validate();

    /**
     * Posts request 5085 to the category URL with only osType in the body. The reply goes to the
     * given callback, which reaches onResponse here only if that callback is this fragment.
     * Nothing in this class hides the loading message shown here, because onResponse returns early
     * for any id but 5086.
     */
    protected void requestCategories(ResultCallback callback) {
        showLoading("讀取資訊中...");
        JSONObject data = new JSONObject();
        try {
            data.put("osType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5085, callback, ApiUrls.getCategoryListUrl(), "POST", envelope(data), null);
    }

    protected void setupPrivacyCheckBox(CheckBox checkBox) {
        privacyCheckBox = checkBox;
    }

    /**
     * The order matters. Field errors from validate are shown first, and the consent check runs
     * only once the fields pass, so the user sees one message at a time. Either failure returns
     * before any loading message appears or anything is sent.
     */
    protected void submitRequest(SubmitRequest request) {
        if (!validate()) {
            return;
        }
        if (privacyCheckBox != null && !privacyCheckBox.isChecked()) {
            showError("請勾選同意個人資料蒐集聲明");
            return;
        }
        // Each key matches a SubmitRequest field name, plus osType and the session msisdn. If a
        // put fails, the trace is printed and the request is still sent with the keys added before
        // it.
        JSONObject data = new JSONObject();
        try {
            data.put("osType", "2");
            data.put("msisdn", AppSession.msisdn);
            data.put("requestType", request.requestType);
            data.put("addressType", request.addressType);
            data.put("name", request.name);
            data.put("cellphone", request.cellphone);
            data.put("telAreaDay", request.telAreaDay);
            data.put("telNumberDay", request.telNumberDay);
            data.put("telExtDay", request.telExtDay);
            data.put("telAreaNight", request.telAreaNight);
            data.put("telNumberNight", request.telNumberNight);
            data.put("email", request.email);
            data.put("typeCode", request.typeCode);
            data.put("description", request.description);
            data.put("mainType", request.mainType);
            data.put("subType", request.subType);
            data.put("signalType", request.signalType);
            data.put("signalStrength", request.signalStrength);
            data.put("city", request.city);
            data.put("area", request.area);
            data.put("address", request.address);
            data.put("addressDetail", request.addressDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown only after both checks pass, so a rejected form never leaves a loading message up.
        // onResponse hides it when the 5086 reply arrives.
        showLoading("資料傳送中...");
        ApiClient.sendRequest(5086, this, ApiUrls.getIssueAddUrl(), "POST", envelope(data), null);
    }

    /**
     * Wraps a payload as {"moduleName":"app","data":...}. Here data is the payload's JSON text
     * encrypted by AppHelper.aesEncrypt, with the same constant passed as both of its first two
     * arguments. Both requests use this wrapper, so they reach the server in one format.
     */
    private JSONObject envelope(JSONObject data) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("moduleName", "app");
            envelope.put("data", AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return envelope;
    }

    @Override
    public void onApiResult(int requestId, HttpResult result) {
        onResponse(requestId, result);
    }

    /** Subclasses handle the category list here; the sent form's answer is handled below. */
    public void onResponse(int requestId, HttpResult result) {
        // Any other id, including the 5085 category reply, is left to subclasses that override
        // this method.
        if (requestId != 5086) {
            return;
        }
        hideLoading();
        EmptyParser2 response = new EmptyParser2();
        response.parse(result.body);
        if (response.isSuccess()) {
            // On success the dialog's button closes the page, so the form goes away once the issue
            // is filed. On failure only an alert appears, and the filled form stays for another
            // try.
            showDialog("提醒", response.message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closePage();
                }
            });
        } else {
            showAlert("提醒", response.message);
        }
    }

    /**
     * Uses the same alert title as the response messages, so validate can report field errors in
     * the same style.
     */
    protected void showError(String message) {
        showAlert("提醒", message);
    }
}
