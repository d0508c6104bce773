/*
 * Lets a newly verified user set a password, or skip and use the SMS code as the password.
 * onCreate rebuilds an OtpVerifyParser from the verify reply forwarded by
 * LoginRegisterVerifyActivity and keeps the number and the SMS code. Submit and skip both go
 * through sendPassword, which posts the pid, number, MD5 hex of the secret and otpToken under
 * request code 5169. onResult chooses the same secret from the skipped flag and, after the user
 * confirms, logs in with loginWithCredentials. Back only offers quitting the app or staying.
 */
package com.oblemex.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiClient;
import api.BaseResponse;
import api.OtpVerifyParser;

import com.oblemex.tstarcs.R;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

import net.HttpResult;

import org.json.JSONObject;

public class LoginRegisterPasswordActivity extends LoginBaseActivity {

    private EditText newPasswordInput = null;
    private Button submitButton = null;
    private TextView skipView = null;
    private ImageView visibilityIcon = null;

    private String msisdn = "";
    private String email = "";
    private String otpCode = "";
    /**
     * This holds the pid and otpToken from the verify reply; sendPassword sends nothing while it
     * is null.
     */
    private OtpVerifyParser verifyData = null;

    /**
     * Set by skip so that onResult knows the secret sent was otpCode rather than the typed text.
     * Once set, it stays true for the rest of this activity.
     */
    private boolean skipped = false;

    public LoginRegisterPasswordActivity() {
        super();
        currentPageId = "AP_PW_SET";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String alertMsg = "";

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            this.msisdn = bundle.getString("loginMsisdn", "");
            this.email = bundle.getString("loginEmail", "");
            this.otpCode = bundle.getString("otpCode", "");
            alertMsg = bundle.getString("alertMsg", "");
            String verifyJson = bundle.getString("loginRegisterVerifyData","");
            // An empty verify JSON leaves verifyData null.
            if(!verifyJson.isEmpty()) {
                this.verifyData = new OtpVerifyParser();
                this.verifyData.parse(verifyJson);
            }
            this.page = bundle.getInt("page", 0);
        }

        if(verifyData == null) {
            finish();
        }

        onLayoutReady();
        // The message from the verify reply is shown once, after the layout exists.
        if(!alertMsg.isEmpty()) {
            showAlertWithButton("", alertMsg, "我知道了");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showUnfinishedExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLayoutReady() {
        setContentLayoutWithOptions(R.layout.activity_otp_password, false, false);

        this.newPasswordInput = findViewById(R.id.apply_password_input_new_pw);
        // With no transformation method the password starts as plain text; the visibility icon
        // toggles it through togglePasswordVisibility.
        this.newPasswordInput.setTransformationMethod(null);

        this.submitButton = findViewById(R.id.apply_password_submit);
        this.submitButton.setOnClickListener(this);

        this.skipView = findViewById(R.id.apply_password_skip);
        this.skipView.setOnClickListener(this);

        this.visibilityIcon = findViewById(R.id.apply_password_visibility);
        this.visibilityIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_password_skip:
                this.skipped = true;
                Analytics.track(this.currentPageId, "AA_PW_SET_SKIP");
                // Skipping posts the SMS code itself as the secret.
                this.sendPassword(this.otpCode);
                break;

            case R.id.apply_password_submit:
                Analytics.track(this.currentPageId, "AA_PW_SET");
                this.submitPassword();
                break;

            case R.id.apply_password_visibility:
                togglePasswordVisibility(newPasswordInput, visibilityIcon);
                break;
        }
    }

    private void submitPassword() {
        hideSoftKeyboard(getCurrentFocus());

        String passowrd = this.newPasswordInput.getText().toString();
        // The checks run in order (empty, then isValidPassword, then isAscii), and the first one
        // that fails shows its alert and stops.
        if (passowrd.trim().isEmpty()) {
            showErrorAlert("請輸入新密碼");
            return;
        }

        if (!AppHelper.isValidPassword(passowrd)) {
            showErrorAlert("密碼格式錯誤，需為5~12碼數字或英文(大小寫視為不同)");
            return;
        }

        if (!AppHelper.isAscii(passowrd)) {
            showReminderAlert("密碼請使用半型字碼輸入");
            return;
        }

        this.sendPassword(passowrd);
    }

    /**
     * Only the MD5 hex digest of the secret is posted, never the typed text itself.
     */
    private void sendPassword(String passowrd) {
        if(verifyData == null) {
            return;
        }

        JSONObject postData = new JSONObject();
        JSONObject wrapper = new JSONObject();

        // The dialog opens before the payload is built; onResult dismisses it for every request
        // code.
        showProgressDialog("請稍候");

        try {
            postData.put("osType", "2");
            postData.put("pid", verifyData.pid);
            postData.put("msisdn", this.msisdn);
            postData.put("secret", AppHelper.getMd5HexString(passowrd));
            postData.put("otpToken", verifyData.otpToken);

            String cyper = AppHelper.aesEncrypt("1234567890abcdef",
                    "1234567890abcdef", postData.toString());

            wrapper.put("data", cyper);
            wrapper.put("moduleName", "app");

            String url = ApiUrls.getSecretSetUrl();
            // The request is sent only if every put and the encryption above succeeded.
            ApiClient.sendRequest(5169, this, url,
                    "POST", wrapper, null);

        } catch (Exception e) {
        }
    }

    private void showUnfinishedExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage("你尚未完成密碼變更，是否退出APP")
                .setPositiveButton("確定離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        finishAllActivities();
                        System.exit(0);
                    }
                })
                .setNegativeButton("繼續設定", null)
                .create().show();
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        // The dialog is dismissed before the code check, so any reply closes it.
        dismissProgressDialog();

        if (requestCode == 5169) {
            // The anonymous subclass ignores the data section, so only the base success flag and
            // message are read.
            BaseResponse response = new BaseResponse() {
                @Override
                protected void parseData(Object data) {
                }
            };
            response.parse(result.body);

            if (response.isSuccess()) {
                String pwd = "";
                if(skipped) {
                    // This uses the same secret whose digest sendPassword posted, so the login
                    // matches what the server stored.
                    pwd = this.otpCode;
                } else {
                    pwd = this.newPasswordInput.getText().toString();
                }

                // An empty secret shows no dialog and no login.
                if(!pwd.isEmpty()) {
                    // A final copy is needed for the inner listener to capture it.
                    final String finalPwd = pwd;
                    showConfirmDialog("", "密碼設定完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginWithCredentials(msisdn, verifyData.pid, finalPwd);
                        }
                    });
                }
            } else {
                showErrorAlert(response.message);
            }
        }
    }
}
