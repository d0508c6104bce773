/*
 * Shows the screen where the user enters a one-time code that has already been sent. It reads the
 * phone number, email, customer id and the raw send reply from the starting intent, lets the user
 * resend the code or submit it, and opens OtpPasswordActivity once the code is verified. Both
 * requests build a JSON body, encrypt it with AppHelper.aesEncrypt and post it through ApiClient
 * under a task id, which onResult uses to tell the replies apart. verifyData supplies the pid both
 * requests need, and neither request is sent while it is null.
 */
package com.oblemex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.OtpInfo;
import api.OtpVerifyParser;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

public class OtpLoginActivity extends LoginBaseActivity
{
    /**
     * Send reply passed in the intent, parsed for its pid and its sent-today and daily-maximum
     * counts; it stays null when the intent carried no such data.
     */
    private OtpInfo verifyData;
    private TextView messageText;
    private EditText msisdnInput;
    private EditText otpInput;
    private TextView sendOtpView;
    private Button nextButton;
    private String msisdn;

    /**
     * Email and custId are only ever sent back with a resend request.
     */
    private String email;
    private String custId;

    public OtpLoginActivity()
    {
        currentPageId = "AP_OTP_VERIFY";
        messageText = null;
        msisdnInput = null;
        otpInput = null;
        sendOtpView = null;
        nextButton = null;
        verifyData = null;
        msisdn = "";
        email = "";
        custId = "";
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId()) {
            case R.id.otp_login_apply_pw:
                Analytics.trackEvent(currentPageId,"AA_OTP_RESEND");
                requestOtpResend();
            break;

            case R.id.otp_login_submit:
                // Only a blank field is rejected here; the keyboard is hidden in either branch.
                if(otpInput.getText().toString().isEmpty()) {
                   showAlert("","請輸入簡訊驗證碼");

                } else {
                   Analytics.trackEvent(currentPageId,"AA_OTP_VERIFY");
                   requestOtpVerify();
                }

                AppHelper.hideKeyboard(this, getCurrentFocus());
            break;

        }
        // Every click, including ids not matched above, is also passed to the base class.
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The layout and view lookups run first, so the views exist when the extras below are
        // written into them.
        onLayoutReady();

        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            try {
                // These keys match the ones OtpSendPasswordActivity puts into its bundle.
                msisdn = extra.getString("otpMsisdn", "");
                email = extra.getString("otpEmail", "");
                custId = extra.getString("otpCustid", "");

                String verifyData_string = extra.getString("loginOtpVerifyData", "");
                if(!verifyData_string.isEmpty()) {
                    verifyData = new OtpInfo();
                    verifyData.parse(verifyData_string);
                }
            } catch (Exception e) {
                finish();

                msisdn = "";
                email = "";
            }
        }

        msisdnInput.setText(msisdn);
        if(verifyData != null) {
            messageText.setVisibility(View.VISIBLE);
            // With otpCount 2 and sysOtpCount 5 this shows 今日已發送2次(本日最多發送5次), the number sent
            // today against the daily limit.
            messageText.setText("今日已發送" + verifyData.otpCount + "次(本日最多發送" + verifyData.sysOtpCount + "次)");
        }

        // A showButton of N, in either case, hides the resend link, so only the code already
        // received can be submitted.
        if(verifyData != null && verifyData.showButton.toUpperCase().equals("N")) sendOtpView.setVisibility(View.GONE);
    }

    @Override
    public void onLayoutReady()
    {
        setContentLayoutWithOptions(R.layout.activity_otp_login, false, false);

        messageText = (TextView)findViewById(R.id.otp_login_message);

        msisdnInput = (EditText)findViewById(R.id.otp_login_input_msisdn);
        // The number comes from the previous screen and is shown read-only.
        msisdnInput.setEnabled(false);

        otpInput = (EditText)findViewById(R.id.otp_login_input_pw);
        inputField = otpInput;

        sendOtpView = (TextView)findViewById(R.id.otp_login_apply_pw);
        sendOtpView.setOnClickListener(this);

        nextButton = (Button)findViewById(R.id.otp_login_submit);
        nextButton.setOnClickListener(this);
    }

    /* private method */
    private void requestOtpVerify()
    {
        String otp = otpInput.getText().toString().trim();
        // The code is trimmed here but was not trimmed in onClick, so a code of only spaces passes
        // that check and is dropped here without an alert.
        if(verifyData != null && !otp.isEmpty()) {
            showProgressDialog("讀取資訊中...");

            JSONObject reqData = new JSONObject();
            JSONObject reqObj = new JSONObject();

            try {
                // Plain JSON is built first; its string is then encrypted and wrapped as the data
                // field of the outer object that is posted.
                reqData.put("pid", verifyData.pid);
                reqData.put("otp", otp);
                reqData.put("osType", "2");
                reqData.put("sendEmailVerify", "N");

                String object = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", reqData.toString());
                reqObj.put("moduleName", "app");
                reqObj.put("data", object);

            } catch(JSONException e) { }

            // The reply comes back to onResult under task id 5172.
            ApiClient.sendRequest(5172, this, ApiUrls.getOtpVerifyUrl(), "POST", reqObj, null);
        }
    }

    private void requestOtpResend()
    {
        // Without the first send reply there is no pid, so nothing is sent and no progress dialog
        // appears.
        if(verifyData == null) return;

        showProgressDialog("讀取資訊中...");

        JSONObject reqData = new JSONObject();
        JSONObject reqObj = new JSONObject();

        try {
            reqData.put("pid", verifyData.pid);
            reqData.put("email", email);
            reqData.put("custId", custId);
            reqData.put("osType", "2");

            String object = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", reqData.toString());
            reqObj.put("moduleName", "app");
            reqObj.put("data", object);

        } catch(JSONException e) { }

        // Uses the same endpoint and task id 5102 as the first send in OtpSendPasswordActivity, so
        // the reply parses as an OtpInfo with fresh counts.
        ApiClient.sendRequest(5102, this, ApiUrls.getForgetPwVerifyUrl(), "POST", reqObj, null);
    }


    /* override method */
    @Override
    public void onResult(int taskId, HttpResult result)
    {
        super.onResult(taskId, result);
        // The progress dialog is closed for any task id before the reply is checked.
        dismissProgressDialog();

        if(taskId == 5102) {
            OtpInfo info = new OtpInfo();
            info.parse(result.body);

            if(info.isSuccess()) {
                // A successful reply can still carry an errorMessage, which is shown before the
                // counts are refreshed.
                if(!info.errorMessage.isEmpty()) {
                    showAlert("", info.errorMessage);
                }

                // refresh UI
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("今日已發送" + info.otpCount + "次(本日最多發送" + info.sysOtpCount + "次)");

                // The freshly parsed info, not verifyData, decides whether the resend link stays
                // visible.
                if(info.showButton.toUpperCase().equals("N")) sendOtpView.setVisibility(View.GONE);

            } else {
                showAlert("提醒", info.message);
            }
        } else if(taskId == 5172) {
            BaseResponse response = new OtpVerifyParser();
            response.parse(result.body);

            if(response.isSuccess()) {
                Intent intent = new Intent(this, OtpPasswordActivity.class);
                intent.putExtra("loginMsisdn", msisdn);
                intent.putExtra("loginEmail", email);
                // The untrimmed code is forwarded; the next screen submits it as the password if
                // the user skips.
                intent.putExtra("otpCode", otpInput.getText().toString());
                // The whole verify reply is passed on as raw text, and OtpPasswordActivity parses
                // pid and otpToken from it again.
                intent.putExtra("loginRegisterVerifyData", result.body);
                intent.putExtra("page", page);
                intent.putExtra("intentAction", intentAction);
                startActivity(intent);
    
            } else {
                showAlert("", response.message);
            }
        }
    }
}
