/*
 * Collects what is needed to send a one-time code: the phone number and pid from the intent and,
 * depending on two intent flags, an email and a customer id. sendOtpRequest checks these inputs,
 * encrypts the JSON body and posts it under task id 5102. A successful reply opens
 * OtpLoginActivity with the typed values and the raw reply. The flags are read in onCreate before
 * onLayoutReady, because the layout uses them to show or hide the email and id fields.
 */
package com.oblemex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.OtpInfo;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

public class OtpSendPasswordActivity extends LoginBaseActivity
{
    private EditText msisdnInput;

    private EditText idInput;
    private EditText emailInput;

    private View idLayout;
    private View emailLayout;

    private Button nextButton;

    private String pid;

    private String loginEmail;
    /**
     * When true, the email field is hidden and not required; it stays true when no extras arrive.
     */
    private boolean isTstarUser;
    /**
     * When true, the id field is shown, required and sent as custId.
     */
    private boolean showIdInput;


    public OtpSendPasswordActivity()
    {
        currentPageId = "AP_OTP_LOGIN";
        msisdnInput = null;

        idInput = null;
        emailInput = null;

        idLayout = null;
        emailLayout = null;

        nextButton = null;
        pid = "";

        loginEmail = "";
        isTstarUser = true;
        showIdInput = false;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId()) {
            case R.id.send_otp_submit:
                String email = emailInput.getText().toString().trim();
                // The email is checked only when the isTstarUser flag was not Y; otherwise it is
                // still sent, possibly empty.
                if(!isTstarUser) {
                    if(email.isEmpty()) {
                        showAlert("","請輸入Email");
                        return ;
                    } else if(!AppHelper.isValidEmail(email)) {
                        showAlert("提醒","輸入 Email 格式錯誤");
                        return ;
                    }
                }

                Analytics.trackEvent(currentPageId,"AA_OTP_LOGIN");
                sendOtpRequest();
                AppHelper.hideKeyboard(this, getCurrentFocus());
            break;
        }

        // The click is passed to the base class even after a send has started.
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String msisdn = "";

        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            try {
                msisdn = extra.getString("otpMsisdn", "");
                pid = extra.getString("PID", "");
                loginEmail = extra.getString("loginEmail", "");

                // getString without a default returns null for a missing key, so equals throws and
                // the catch closes the screen.
                isTstarUser = extra.getString("isTstarUser").equals("Y");
                showIdInput = extra.getString("showIdInput").equals("Y");
            } catch (Exception e) {
                finish();
            }
        }

        onLayoutReady();
        // msisdnInput exists only after onLayoutReady, so the number is set afterwards.
        msisdnInput.setText(msisdn);
    }

    @Override
    public void onLayoutReady()
    {
        setContentLayoutWithOptions(R.layout.activity_otp_send_password, false, false);

        idLayout = findViewById(R.id.send_otp_input_id_layout);
        emailLayout = findViewById(R.id.send_otp_input_email_layout);

        msisdnInput = (EditText)findViewById(R.id.send_otp_input_msisdn);
        msisdnInput.setEnabled(false);

        idInput = (EditText)findViewById(R.id.send_otp_input_id);

        emailInput = (EditText)findViewById(R.id.send_otp_input_email);

        nextButton = (Button)findViewById(R.id.send_otp_submit);
        nextButton.setOnClickListener(this);

        // init input
        if(isTstarUser)
            emailLayout.setVisibility(View.GONE);
        else
            emailLayout.setVisibility(View.VISIBLE);

        if(showIdInput)
            idLayout.setVisibility(View.VISIBLE);
        else
            idLayout.setVisibility(View.GONE);
    }


    /* private method */
    private void sendOtpRequest()
    {
        String id = idInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();

        // An empty pid ends the request silently, before any dialog or alert.
        if(pid.isEmpty()) {
            return;
        }

        // The id check runs here rather than in onClick, so it comes after the email checks.
        if(showIdInput && id.isEmpty()) {
            showAlertWithButton("提醒",  "請輸入證號", "我知道了");
            return;
        }

        showProgressDialog("讀取資訊中...");

        JSONObject reqData = new JSONObject();
        JSONObject reqObj = new JSONObject();

        try {
            reqData.put("pid", pid);

            // custId is added only when the id field is shown, while email is always included.
            if(showIdInput) {
                reqData.put("custId", id);
            }
            reqData.put("email", email);

            reqData.put("osType", "2");

            String object = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", reqData.toString());
            reqObj.put("moduleName", "app");
            reqObj.put("data", object);

        } catch(JSONException e) { }

        ApiClient.sendRequest(5102, this, ApiUrls.getForgetPwVerifyUrl(), "POST", reqObj, null);
    }



    /* override method */
    @Override
    public void onResult(int taskId, HttpResult result)
    {
        super.onResult(taskId, result);
        dismissProgressDialog();

        if(taskId == 5102) {
            BaseResponse response = new OtpInfo();
            response.parseForced(result.body, true);

            if(response.isSuccess()) {
                Intent intent = new Intent(this, OtpLoginActivity.class);
                Bundle bundle = new Bundle();

                // Values are read back from the fields, so they match what was sent; msisdn is the
                // read-only number from the intent.
                String msisdn = msisdnInput.getText().toString().trim();

                String email = emailInput.getText().toString().trim();
                String custid = idInput.getText().toString().trim();

                bundle.putString("otpMsisdn", msisdn);
                bundle.putString("otpEmail", email);
                bundle.putString("otpCustid", custid);

                // The raw reply is passed on as text, and OtpLoginActivity parses it again into
                // OtpInfo for its pid and counts.
                bundle.putString("loginOtpVerifyData", result.body);
                bundle.putInt("page", page);
                bundle.putString("intentAction", intentAction);
                intent.putExtras(bundle);

                startActivity(intent);

            } else {
                showAlertWithButton("提醒", response.message, "我知道了");
            }
        }
    }
}
