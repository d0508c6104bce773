/*
 * Verifies the SMS code sent for a registration. onLayoutReady parses the register reply forwarded
 * as loginRegisterData into an OtpParser that supplies the pid, resend token and daily send
 * counts. Submit posts the pid and typed code through verifyOtp under request code 5167, and
 * resend posts the pid and resend token through resendOtp under 5168. onResult handles both. A
 * verified code moves on to LoginRegisterPasswordActivity with the raw verify reply, a successful
 * resend replaces verifyData and redraws the counter, and any failure shows the server message.
 */
package com.oblemex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import api.BaseResponse;
import api.OtpParser;
import api.OtpVerifyParser;

import com.oblemex.tstarcs.R;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterVerifyActivity extends LoginBaseActivity {

    private TextView countView = null;
    private EditText msisdnInput = null;
    private EditText otpInput = null;
    private Button submitButton = null;
    private TextView resendView = null;

    /**
     * Each successful resend reply replaces this, keeping the counts and resendToken current; it
     * is null when the intent extras could not be read.
     */
    private OtpParser verifyData = null;
    private String msisdn = "";
    private String email = "";

    public LoginRegisterVerifyActivity() {
        super();

        currentPageId = "AP_OTP_VERIFY";
    }

    /**
     * For example, otpCount 2 and sysOtpCount 5 show two codes sent today out of at most five. A
     * showButton of "N", in any case, hides the resend link, and nothing here makes it visible
     * again.
     */
    private void refreshCount() {
        if (verifyData == null) {
            finish();
        } else {
            this.countView.setText("已發送驗證碼至下方門號\n" + "今日已發送" + verifyData.otpCount + "次(每日最多發送"
                    + verifyData.sysOtpCount + "次)");
            if (verifyData.showButton.toUpperCase().equals("N")) {
                this.resendView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);
        // Both branches share this variable so the showAlert at the end can read the failure
        // message.
        BaseResponse response = null;

        if (requestCode == 5167) {
            dismissProgressDialog();

            OtpVerifyParser parser = new OtpVerifyParser();
            response = parser;

            response.parse(result.body);

            if (response.isSuccess()) {
                Intent intent = new Intent(this, LoginRegisterPasswordActivity.class);

                intent.putExtra("loginMsisdn", this.msisdn);
                intent.putExtra("loginEmail", this.email);
                intent.putExtra("alertMsg", parser.alertMsg);
                // The typed code is forwarded untrimmed; the password screen sends it as the
                // secret when the user skips.
                intent.putExtra("otpCode", this.otpInput.getText().toString());
                // The raw body is forwarded so the next screen can rebuild an OtpVerifyParser with
                // pid and otpToken.
                intent.putExtra("loginRegisterVerifyData", result.body);
                startActivity(intent);

                return;
            }

        } else if (requestCode == 5168) {
            dismissProgressDialog();

            OtpParser parser = new OtpParser();
            response = parser;

            response.parse(result.body);

            if (response.isSuccess()) {
                // A successful resend can still carry an errorMessage, which is shown before the
                // counter updates.
                if (!response.errorMessage.isEmpty()) {
                    showAlert("", response.errorMessage);
                }
                this.verifyData = parser;
                this.refreshCount();
                return;
            }
        } else {
            // Other codes return before the alert, since response would still be null.
            return;
        }

        showAlert("", response.message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        EditText editText;
        String otpCode = "";

        if (this.otpInput != null) {
            editText = this.otpInput;
            // The trimmed code is only used for the emptiness check; verifyOtp reads the field
            // again without trimming.
            otpCode = editText.getText().toString().trim();
        }

        switch (v.getId()) {
            case R.id.login_register_verify_submit:
                if (otpCode.isEmpty()) {
                    showAlert("提醒", "請輸入簡訊驗證碼");
                } else {
                    Analytics.track(this.currentPageId, "AA_OTP_VERIFY");
                    this.verifyOtp();
                }
                break;

            case R.id.login_register_verify_resend:
                Analytics.track(this.currentPageId, "AA_OTP_RESEND");
                this.resendOtp();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        setContentLayoutWithOptions(R.layout.activity_login_register_verify, false, false);

        this.countView = findViewById(R.id.login_register_verify_count);

        this.msisdnInput = findViewById(R.id.login_register_verify_msisdn);
        this.msisdnInput.setEnabled(false);

        this.otpInput = findViewById(R.id.login_register_verify_otp_code);

        this.submitButton = findViewById(R.id.login_register_verify_submit);
        this.submitButton.setOnClickListener(this);

        this.resendView = findViewById(R.id.login_register_verify_resend);
        this.resendView.setOnClickListener(this);

        Intent intent;
        String registerData = "";
        try {
            intent = getIntent();
            this.msisdn = intent.getExtras().getString("loginMsisdn");
            this.email = intent.getExtras().getString("loginEmail");
            registerData = intent.getExtras().getString("loginRegisterData");
            this.verifyData = new OtpParser();
            this.verifyData.parse(registerData);

        } catch (Exception e) {
            // Any failure reading the extras clears all three values, so refreshCount then
            // finishes the activity.
            e.printStackTrace();
            this.verifyData = null;
            this.msisdn = "";
            this.email = "";
        }

        this.msisdnInput.setText(this.msisdn);
        this.refreshCount();
    }

    protected void resendOtp() {
        // Reads the latest parsed reply; an empty pid or token returns before the progress dialog
        // opens.
        String pid = verifyData.pid;
        String resendToken = verifyData.resendToken;

        if (pid.isEmpty() || resendToken.isEmpty()) {
            return;
        }

        this.showProgressDialog("讀取資訊中...");

        JSONObject postData = new JSONObject();
        JSONObject wrapper = new JSONObject();
        try {
            postData.put("pid", pid);
            postData.put("resendToken", resendToken);
            postData.put("osType", "2");

            String cyper = AppHelper.aesEncrypt("1234567890abcdef",
                    "1234567890abcdef", postData.toString());

            wrapper.put("moduleName", "app");
            wrapper.put("data", cyper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiUrls.getMsisdnOtpResendUrl();
        ApiClient.sendRequest(5168, this, url, "POST", wrapper, null);
    }

    protected void verifyOtp() {
        String pid = this.verifyData.pid;
        String otpCode = this.otpInput.getText().toString();

        if (pid.isEmpty() || otpCode.isEmpty()) {
            return;
        }

        this.showProgressDialog("讀取資訊中...");

        JSONObject postData = new JSONObject();
        JSONObject wrapper = new JSONObject();
        try {
            postData.put("pid", pid);
            postData.put("otp", otpCode);
            // This is "Y" only when the register screen passed a non-empty email.
            postData.put("sendEmailVerify", this.email.isEmpty() ? "N" : "Y");
            postData.put("osType", "2");

            String cyper = AppHelper.aesEncrypt("1234567890abcdef",
                    "1234567890abcdef", postData.toString());

            wrapper.put("moduleName", "app");
            wrapper.put("data", cyper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiUrls.getMsisdnOtpVerifyUrl();
        // The reply reaches onResult with request code 5167.
        ApiClient.sendRequest(5167, this, url, "POST", wrapper, null);
    }
}
