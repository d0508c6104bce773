/*
 * Deletes the user's account after confirmation. The screen shows the phone number and a notice
 * loaded from an asset into a WebView, and the submit button is enabled only while the agreement
 * box is ticked. Submit checks the typed password against the session, asks for confirmation, then
 * sends an encrypted deletion request under code 5188. On success, onResult shows the server
 * message and restarts at MainActivity with all other activities closed.
 */
package com.oblemex.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import api.BaseResponse;

import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountActivity extends BaseActivity {

    private TextView msisdnView;
    private WebView noticeWebView;
    private CheckBox agreeCheckBox;
    private EditText passwordEdit;
    private Button submitButton;

    public DeleteAccountActivity() {
        super();
        currentPageId = "";
    }

    /**
     * The body carries the user's ids, an MD5 hex of the typed password and device details. Its
     * JSON string is AES-encrypted into the "data" field of an outer form tagged moduleName "app".
     */
    private void requestDeletion() {
        showProgressDialog("讀取資訊中...");
        JSONObject body = new JSONObject();
        JSONObject form = new JSONObject();
        try {
            body.put("pid", AppSession.pid);
            body.put("msisdn", AppSession.msisdn);
            // The hash is taken from the field text, which onClick has already matched against
            // AppSession.password.
            body.put("secret", AppHelper.getMd5HexString(passwordEdit.getText().toString()));
            body.put("deviceModel", DeviceInfo.getDeviceModel());
            body.put("appVersion", DeviceInfo.getAppVersion());
            body.put("osVersion", DeviceInfo.getOsVersion());
            body.put("osType", "2");
            String plainText = body.toString();
            String cipherText = AppHelper.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_KEY_PLACEHOLDER", plainText);
            form.put("moduleName", "app");
            form.put("data", cipherText);
        } catch (JSONException ex) {

        }

        // Request code 5188 must match the check in onResult.
        ApiClient.sendRequest(5188, this, ApiUrls.getInactiveUrl(), "POST", form, null);
    }

    @Override
    public void onResult(int resultCode, HttpResult result) {
        dismissProgressDialog();
        // The keyboard is hidden for every result code, not only 5188.
        hideSoftKeyboard(getCurrentFocus());
        if (resultCode == 5188) {
            // A one-element array lets the anonymous parseData override pass back returnMessage,
            // since a plain local String could not be assigned from inside it.
            final String[] messages = {""};
            BaseResponse response = new BaseResponse() {
                @Override
                protected void parseData(Object data) {
                    JSONObject info = (JSONObject)data;
                    messages[0] = info.optString("returnMessage");
                }
            };
            response.parse(result.body);
            // On failure the screen stays open and shows the response message in an alert.
            if (response.isSuccess()) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setCancelable(false)
                        .setMessage(messages[0])
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing every activity before starting MainActivity leaves it as
                                // the only screen, so Back cannot return to the deleted account.
                                finishAllActivities();
                                startActivity(new Intent(DeleteAccountActivity.this, MainActivity.class));
                            }
                        }).create();
                dialog.show();
            } else {
                showAlert("錯誤", "" + response.message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.deleteAccountSubmit) {
            // The typed text is compared, untrimmed, with the stored session password. A mismatch
            // shows an alert and sends nothing.
            if (passwordEdit.getText().toString().equals(AppSession.password)) {
                showDialogWithTwoButtons("刪除帳號", "即將刪除此帳號，請注意，帳號刪除後不可復原，是否確認刪除?", "確認刪除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // requestDeletion reads the pid and msisdn from AppSession while it builds
                        // the body, so clearSession has to run after it.
                        requestDeletion();
                        clearSession();
                    }
                }, null);
            } else {
                showAlertWithButton("", "密碼錯誤，請重新輸入", "我知道了");
            }
        } else if (id == R.id.deleteAccountCheckBox) {
            // Each checkbox click sets both the label and the enabled state, so the button text
            // tells the user why it is disabled.
            if (agreeCheckBox.isChecked()) {
                submitButton.setText("確認刪除帳號");
                submitButton.setEnabled(true);
            } else {
                submitButton.setText("請勾選同意服務條款");
                submitButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        setContentLayout(R.layout.activity_member_center_delete_account);
        msisdnView = findViewById(R.id.deleteAccountMsisdn);
        noticeWebView = findViewById(R.id.deleteAccountNotice);
        agreeCheckBox = findViewById(R.id.deleteAccountCheckBox);
        agreeCheckBox.setOnClickListener(this);
        passwordEdit = findViewById(R.id.deleteAccountPW);
        submitButton = findViewById(R.id.deleteAccountSubmit);
        submitButton.setOnClickListener(this);
        msisdnView.setText(AppSession.msisdn);
        String html = AppHelper.readAssetText(this, "deleteAccount.txt");
        // The notice HTML from the asset is rendered as UTF-8 with no base URL.
        noticeWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);


    }
}
