/*
 * Lets a user who has just verified a one-time code set a new password, or skip and keep the code
 * itself as the password. The intent supplies the phone number, the code and the raw verify reply,
 * which is parsed into verifyData for its pid and otpToken. submitPassword posts the MD5 hex of
 * the password inside an AES-encrypted JSON body under task id 5169. onResult then either logs in
 * with the number, the pid and the plain password, or sends the user back to
 * LoginCheckMsisdnActivity. The back key is intercepted and asks whether to quit the app.
 */
package com.oblemex.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.OtpVerifyParser;

import net.HttpResult;

import org.json.JSONObject;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

public class OtpPasswordActivity extends LoginBaseActivity
{
    private EditText newPasswordInput;
    private Button confirmButton;
    private TextView skipView;
    private ImageView visibilityView;
    private String msisdn;
    private String otpCode;
    /**
     * This is the password used for login after success: the OTP code when the user skips,
     * otherwise the typed text picked up in onResult.
     */
    private String password;
    /**
     * Parsed verify reply; it stays null when no reply was passed or parsing threw, and then
     * submitPassword does nothing.
     */
    private OtpVerifyParser verifyData;

    public OtpPasswordActivity()
    {
        currentPageId = "AP_PW_SET";
        newPasswordInput = null;
        confirmButton = null;
        skipView = null;
        visibilityView = null;
        msisdn = "";
        otpCode = "";
        password = "";
        verifyData = null;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId()) {
            case R.id.apply_password_skip:
                Analytics.trackEvent(currentPageId,"AA_PW_SET_SKIP");
                // Clearing the input makes onResult keep otpCode in the password field instead of
                // overwriting it.
                newPasswordInput.setText("");
                password = otpCode;
                // Blocks further submit taps while the skip request runs.
                confirmButton.setClickable(false);
                submitPassword(password);
            break;
    
        case R.id.apply_password_submit:
                Analytics.trackEvent(currentPageId,"AA_PW_SET");
                checkPasswordAndSubmit();
            break;

        case R.id.apply_password_visibility:
                togglePasswordVisibility(newPasswordInput, visibilityView);
            break;

            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            try {
                msisdn = extra.getString("loginMsisdn", "");
                otpCode = extra.getString("otpCode", "");
                // The value goes into the base class field page, and a missing value becomes 0.
                page = extra.getInt("page", 0);

                String data = extra.getString("loginRegisterVerifyData", "");
                if(!data.isEmpty()) {
                    verifyData = new OtpVerifyParser();
                    verifyData.parse(data);
                }
            } catch (Exception e) {
                // After a failed parse verifyData is null, which turns off submitting.
                msisdn = "";
                verifyData = null;
            }
        }

        // The layout is built after the extras are read; nothing in it depends on them.
        onLayoutReady();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed and the exit dialog is shown instead.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLayoutReady()
    {
        setContentLayoutWithOptions(R.layout.activity_otp_password, false, false);

        // setup password input
        newPasswordInput = (EditText)findViewById(R.id.apply_password_input_new_pw);
        // A null transformation shows the typed characters in plain text from the start.
        newPasswordInput.setTransformationMethod(null);

        // setup button
        confirmButton = (Button)findViewById(R.id.apply_password_submit);
        confirmButton.setOnClickListener(this);

        // setup skip
        skipView = (TextView)findViewById(R.id.apply_password_skip);
        skipView.setOnClickListener(this);

        // setup visibility toggle
        visibilityView = (ImageView)findViewById(R.id.apply_password_visibility);
        visibilityView.setOnClickListener(this);
    }


    /* private method */
    private void checkPasswordAndSubmit()
    {
        hideSoftKeyboard(getCurrentFocus());

        // This local shadows the password field, which stays unchanged until onResult.
        String password = newPasswordInput.getText().toString();
        // Checks run in order (blank, then AppHelper.isValidPassword, then isAscii), and only the
        // first failure is reported.
        if(password.trim().isEmpty()) {
            showErrorAlert("請輸入新密碼");
        } else if(!AppHelper.isValidPassword(password)) {
            showErrorAlert("密碼格式錯誤，需為5~12碼數字或英文(大小寫視為不同)");
        } else if (!AppHelper.isAscii(password)) {
            showReminderAlert("密碼請使用半型字碼輸入");
        } else {
            submitPassword(password);
        }
    }

    private void submitPassword(String password)
    {
        // Without verifyData there is no pid or otpToken, so nothing is sent and no progress
        // dialog appears.
        if(verifyData == null) return;

        JSONObject reqData = new JSONObject();
        JSONObject reqObj = new JSONObject();

        showProgressDialog("請稍候");

        try {
            reqData.put("osType", "2");
            reqData.put("pid", verifyData.pid);
            reqData.put("msisdn", msisdn);
            // The payload carries only the MD5 hex digest; the plain password is kept in the field
            // for the later login call.
            reqData.put("secret", AppHelper.getMd5HexString(password));
            reqData.put("otpToken", verifyData.otpToken);

            String object = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", reqData.toString());
            reqObj.put("data", object);
            reqObj.put("moduleName", "app");

            // The request goes out from inside the try, so it is sent only when the body was built
            // and encrypted without an exception.
            ApiClient.sendRequest(5169, this, ApiUrls.getSecretSetUrl(), "POST", reqObj, null);
        } catch(Exception e) { }
    }

    private void confirmExit()
    {
        new AlertDialog.Builder(this)
            .setMessage("你尚未完成密碼變更，是否退出APP")
            .setPositiveButton("確定離開", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Closes every activity and then ends the process; the negative button only
                    // dismisses the dialog.
                    finishAllActivities();
                    System.exit(0);
                }
            })
            .setNegativeButton("繼續設定", null)
            .create().show();
    }


    /* override method */
    @Override
    public void onResult(int taskId, HttpResult result)
    {
        super.onResult(taskId, result);
        dismissProgressDialog();

        if(taskId == 5169) {
            // Only the common envelope fields, such as isSuccess and message, are used, so the
            // data part is ignored.
            BaseResponse response = new BaseResponse() {
                @Override
                protected void parseData(Object data) { }
            };

            response.parse(result.body);

            if(response.isSuccess()) {
                String pwd = newPasswordInput.getText().toString();
                // A typed password replaces the field; after a skip the input is empty, so otpCode
                // stays.
                if(!pwd.isEmpty()) password = pwd;

                confirmButton.setClickable(false);
                showConfirmDialog("", "密碼設定完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Runs only when the user taps the dialog, using the number, the pid from
                        // verifyData and the plain password.
                        loginWithCredentials(msisdn, verifyData.pid, password);
                    }
                });

            } else {
                showConfirmDialog("錯誤", response.message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A failed set restarts the login flow at LoginCheckMsisdnActivity and
                        // closes all other activities.
                        startActivity(new Intent(OtpPasswordActivity.this, LoginCheckMsisdnActivity.class));
                        finishAllActivities();
                    }
                });
            }
        }
    }
}
