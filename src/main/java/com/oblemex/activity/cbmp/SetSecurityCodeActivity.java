/*
 * Lets the user choose a six-digit security code, guarded by a captcha built on the device, and
 * sends it to the server as a switch-status update. onLayoutReady binds the views and clicks the
 * refresh view once, so a captcha exists before any submit. onClick sends submit taps to
 * validateAndSubmit and refresh taps to a new captcha. Only input that passes every check reaches
 * sendSwitchRequest, whose reply comes back through onResult under request code 5114.
 */
package com.oblemex.activity.cbmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BitmapHolder;
import api.ResultInfo;

import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSecurityCodeActivity extends BaseActivity {
    private EditText newCodeInput = null;
    private EditText confirmCodeInput = null;
    private EditText checkCodeInput = null;

    /**
     * The current captcha's text and image; every refresh replaces it. validateAndSubmit reads it
     * without a null check, so it relies on the first captcha being made in onLayoutReady.
     */
    private BitmapHolder captchaHolder = null;
    private View captchaView = null;
    private TextView refreshCaptchaView = null;
    private Button submitButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        setContentLayout(R.layout.activity_set_security_code);

        newCodeInput = (EditText) findViewById(R.id.set_security_new);
        confirmCodeInput = (EditText) findViewById(R.id.set_security_confirm);
        checkCodeInput = (EditText) findViewById(R.id.set_security_check);
        captchaView = (View) findViewById(R.id.set_security_captcha);
        refreshCaptchaView = (TextView) findViewById(R.id.set_security_random);
        // The listener must be attached before performClick below, or that click does nothing and
        // captchaHolder stays null until the user taps refresh.
        refreshCaptchaView.setOnClickListener(this);
        // generate the first captcha right away
        refreshCaptchaView.performClick();
        submitButton = (Button) findViewById(R.id.set_security_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Checks run in this order and stop at the first failure, each showing its own alert:
     * six-digit format, exact match with the confirmation, then the captcha. The two codes are
     * compared untrimmed, so "123456" against "123456 " fails the match check.
     */
    private void validateAndSubmit() {
        String newCode = newCodeInput.getText().toString();
        String confirmCode = confirmCodeInput.getText().toString();
        if (!AppHelper.isSixDigits(newCode)) {
            showErrorAlert("交易安全碼輸入格式錯誤，請再次確認");
            return;
        }
        if (!newCode.equals(confirmCode)) {
            showErrorAlert("交易安全碼輸入前後不一致，請再次確認");
            return;
        }
        String checkCode = checkCodeInput.getText().toString().trim();
        // Both sides are trimmed and compared case-sensitively, so " Ab3 " matches a captcha text
        // of "Ab3" but "ab3" does not.
        if (!checkCode.equals(captchaHolder.text.trim())) {
            showErrorAlert("驗證碼輸入錯誤，請再次確認");
            return;
        }

        // Switch type 2 with status "Y" plus the code; UserQuotaActivity sends type 2 for its
        // second lock checkbox to the same URL.
        sendSwitchRequest(2, true, newCode);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int viewId = view.getId();
        if (viewId == R.id.set_security_submit) {
            validateAndSubmit();
        } else if (viewId == R.id.set_security_random) {
            // A refresh throws away the old captcha, so anything typed for the previous image no
            // longer matches.
            captchaHolder = AppHelper.createCaptcha();
            @SuppressWarnings("deprecation")
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), captchaHolder.image);
            captchaView.setBackgroundDrawable(bitmapDrawable);
        }
    }

    /**
     * Builds the plain JSON payload, encrypts its string form with AppHelper.aesEncrypt and wraps
     * the result as "data" next to moduleName "app". The progress dialog shown here is closed in
     * onResult.
     */
    private void sendSwitchRequest(int switchType, boolean switchStatus, String securityCode) {
        showProgressDialog("讀取資訊中...");

        // prepare http request data
        JSONObject jdata = new JSONObject();
        JSONObject jparam = new JSONObject();
        try {
            jdata.put("osType", "2");
            jdata.put("msisdn", AppSession.msisdn);
            jdata.put("contractId", AppSession.contractId);
            jdata.put("switchType", "" + switchType);
            jdata.put("switchStatus", switchStatus ? "Y" : "N");
            // An empty code leaves the securityCode key out entirely rather than sending an empty
            // value.
            if (!securityCode.isEmpty()) {
                jdata.put("securityCode", securityCode);
            }
            String dataEnc = AppHelper.aesEncrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", jdata.toString());
            jparam.put("moduleName", "app");
            jparam.put("data", dataEnc);
        } catch (JSONException e) {
        }

        ApiClient.sendRequest(5114, SetSecurityCodeActivity.this, ApiUrls.getUpdateSwitchStatusUrl(), "POST", jparam, null);
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        // The dialog is dismissed before the request code is checked, so any reply closes it.
        dismissProgressDialog();

        if (requestCode == 5114) {
            ResultInfo info = new ResultInfo();
            info.parse(result.body);
            if (info.isSuccess()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setMessage(info.resultMessage).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // After the user confirms, the open activities are told to finish, then
                        // UserQuotaActivity starts; its onCreate loads the quota detail again.
                        SetSecurityCodeActivity.this.finishAllActivities();
                        startActivity(new Intent(SetSecurityCodeActivity.this, UserQuotaActivity.class));
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                showAlert("提醒", info.message);
            }
        }
    }
}
