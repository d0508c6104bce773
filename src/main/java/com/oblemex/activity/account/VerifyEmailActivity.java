/*
 * Lets a signed-in member submit an email address for verification. onCreate closes the screen
 * when AppSession.accountDetail is null; otherwise it builds the layout and fills the input and
 * status text from that detail. The submit button checks the address and posts an encrypted
 * request tagged 5170. onResult then closes the screen on success or shows the server's message on
 * failure.
 */
package com.oblemex.activity.account;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailActivity extends BaseActivity {

    private EditText emailInput;
    private TextView emailStatus;
    private Button submitButton;

    public VerifyEmailActivity() {
        super();
        // currentPageId is the page key that onClick passes to Analytics.trackEvent.
        currentPageId = "AP_EMAIL_EDIT";
    }

    @Override
    public void onResult(int requestId, HttpResult result) {

        // Only the submit request opens a progress dialog, so every reply dismisses it first. The
        // keyboard is hidden so it does not cover the alert or the closing screen.
        dismissProgressDialog();
        hideSoftKeyboard(getCurrentFocus());

        if (requestId == 5170) {
            // This reply has no payload the screen uses, so parseData stays empty. Only the
            // success flag and message set by parse are read.
            BaseResponse response = new BaseResponse() {
                @Override
                protected void parseData(Object data) {

                }
            };

            response.parse(result.body);
            // The flag is set before the success check, so MemberCenterActivity is told to reload
            // after any reply, failed or not.
            MemberCenterActivity.needInfoReload = true;

            if (response.isSuccess()) {
                finish();
            } else {
                showAlert("提醒", response.message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click from a view other than the submit button just closes the screen.
        if (v.getId() == submitButton.getId()) {
            String email = emailInput.getText().toString();
            String message = "";

            // Empty input and malformed input each get their own alert text. The analytics event
            // fires for any non-empty input, even one that then fails the pattern check.
            if (!email.equals("")) {

                Analytics.trackEvent(currentPageId, "AA_EMAIL_VERIFY");

                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                    showProgressDialog("讀取資訊中...");

                    JSONObject tempJo = new JSONObject();
                    JSONObject jo = new JSONObject();

                    try {
                        tempJo.put("pid", AppSession.pid);
                        tempJo.put("email", email);
                        tempJo.put("type", "LINK");
                        tempJo.put("osType", "2");

                        // The inner JSON is encrypted into a single string, which the outer object
                        // sends as data next to moduleName.
                        String temp = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", tempJo.toString());

                        jo.put("moduleName", "app");
                        jo.put("data", temp);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }

                    ApiClient.sendRequest(5170, this, ApiUrls.getEmailOtpSendUrl(), "POST", jo, null);
                    // Returning skips the shared alert below, since the outcome is reported later
                    // from onResult.
                    return;
                }
                message = "輸入 Email 格式錯誤";

            } else {
                message = "請輸入Email";
            }
            showAlert("", message);

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a cached account detail there is nothing to fill the form from, so the screen
        // closes before any layout is built.
        if (AppSession.accountDetail == null) {
            finish();
            return;
        }
        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        setContentLayout(R.layout.activity_verify_email);

        this.emailInput = findViewById(R.id.verifyEmail);
        this.emailStatus = findViewById(R.id.verifyEmailStatus);
        this.submitButton = findViewById(R.id.verifyEmailSubmit);
        submitButton.setOnClickListener(this);

        //Init data
        this.emailInput.setText(AppSession.accountDetail.email);
        // The status text comes from the same cached account detail that onCreate checked for
        // null.
        this.emailStatus.setText(AppSession.accountDetail.emailStatusText);
    }
}
