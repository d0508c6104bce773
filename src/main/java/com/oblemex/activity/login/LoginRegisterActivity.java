/*
 * Starts registration for a phone number handed over by the previous screen. onLayoutReady shows
 * the number read-only under a title and hides the email field when isTstarUser is "Y". On submit,
 * onClick checks the email, and requestRegister posts the encrypted number and email. onResult
 * parses the reply under code 5166 with OtpParser. On success the number, the trimmed email and
 * the raw reply body are passed to LoginRegisterVerifyActivity, which parses that body again.
 */
package com.oblemex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import api.OtpParser;

import com.oblemex.tstarcs.R;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends LoginBaseActivity {
    private TextView titleView = null;
    private EditText msisdnInput = null;
    private EditText emailInput = null;
    private Button submitButton = null;
    /**
     * "Y" makes the email optional and hides its field; any other value requires an email.
     */
    private String tstarUserFlag = "";

    public LoginRegisterActivity() {
        currentPageId = "AP_REGISTER";
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        // 5166 is the code sent by requestRegister.
        if (requestCode == 5166) {
            dismissProgressDialog();

            OtpParser parser = new OtpParser();
            parser.parse(result.body);

            if (parser.isSuccess()) {
                String msisdn = msisdnInput.getText().toString();
                String email = emailInput.getText().toString().trim();

                Intent intent = new Intent(this, LoginRegisterVerifyActivity.class);
                intent.putExtra("loginMsisdn", msisdn);
                intent.putExtra("loginEmail", email);
                // The raw body is forwarded rather than the parser; the verify screen rebuilds an
                // OtpParser from it to get the pid, resend token and send counts.
                intent.putExtra("loginRegisterData", result.body);
                startActivity(intent);
            } else {
                showAlert("", parser.message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        String email = "";
        if (this.emailInput != null) {
            email = this.emailInput.getText().toString().trim();
        }

        String msg = "";
        if (v.getId() == R.id.login_register_submit) {
            // For example: with flag "Y", an empty email goes straight to registration. With flag
            // "N", an empty email gets this message. A non-empty email is checked for format
            // whatever the flag is.
            if (email.isEmpty() && !this.tstarUserFlag.equals("Y")) {
                msg = "請輸入 Email";

            } else if (!email.isEmpty() && !AppHelper.isValidEmail(email)) {
                msg = "輸入 Email 格式錯誤";

            } else {
                Analytics.track(this.currentPageId, "AA_REGISTER");
                this.requestRegister();
                // Returning here skips the alert, so msg is shown only for the two failing cases.
                return;
            }
            showAlert("提醒", msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        setContentLayoutWithOptions(R.layout.activity_login_register, false,
                false);

        this.titleView = findViewById(R.id.login_register_title);
        this.msisdnInput = findViewById(R.id.login_register_msisdn);
        this.emailInput = findViewById(R.id.login_register_Email);

        this.submitButton = findViewById(R.id.login_register_submit);
        this.submitButton.setOnClickListener(this);

        Intent intent;
        String msisdn = "";
        String title = "";

        try {
            intent = getIntent();
            // A missing extras bundle throws inside the try and leaves the empty defaults for the
            // title and number.
            msisdn = intent.getExtras().getString("loginMsisdn");
            title = intent.getExtras().getString("loginTitle");
            this.tstarUserFlag = intent.getExtras().getString("isTstarUser");

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.titleView.setText(title);
        this.msisdnInput.setText(msisdn);
        // The number comes from the previous screen and cannot be edited here.
        this.msisdnInput.setEnabled(false);

        if (this.tstarUserFlag.equals("Y")) {
            this.emailInput.setVisibility(View.GONE);
        }
    }

    protected void requestRegister() {
        String msisdn = this.msisdnInput.getText().toString();
        // The email is read untrimmed here, so surrounding spaces are sent as typed, while onClick
        // and onResult trim it.
        String email = this.emailInput.getText().toString();

        // An empty number returns before the progress dialog opens.
        if (msisdn.isEmpty()) {
            return;

        } else {
            this.showProgressDialog("讀取資訊中...");
        }

        JSONObject jo = new JSONObject();
        JSONObject wrapper = new JSONObject();
        try {
            jo.put("msisdn", msisdn);
            jo.put("email", email);
            jo.put("osType", "2");

            String cyper = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", jo.toString());

            wrapper.put("moduleName", "app");
            wrapper.put("data", cyper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiUrls.getRegisterUrl();
        // The reply reaches onResult with request code 5166.
        ApiClient.sendRequest(5166, this, url, "POST", wrapper, null);
    }
}
