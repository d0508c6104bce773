/*
 * Collects the ID of the person who applied for the phone number, for an account migration step.
 * onCreate loads the cached login JSON into a LoginInfo and copies its msisdn and pid. onClick
 * checks the typed ID, and fetchCustomerInfo posts the encrypted msisdn, pid and ID to the
 * migration URL. The reply arrives in onResult under the same request code, 5173. On success the
 * user confirms a message and is sent to LoginCheckMsisdnActivity while the other activities are
 * finished. Back is intercepted, so the user can only quit the whole app or stay on this screen.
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

import api.AlertParser;
import api.ApiClient;
import api.LoginInfo;

import com.oblemex.tstarcs.R;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMigrationActivity extends LoginBaseActivity {
    Button submitButton;
    EditText custIdInput;

    /**
     * These start empty so the isEmpty checks in fetchCustomerInfo hold even when the cached
     * profile gave nothing.
     */
    String msisdn = "";
    String pid = "";
    LoginInfo migrationData = new LoginInfo();

    public LoginMigrationActivity() {
        super();
        // currentPageId is the page name passed to Analytics.track for clicks on this screen.
        currentPageId = "AP_ID_CHECK";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String json = AppHelper.getLoginCacheJson(this);
        if (json.isEmpty()) {
            finish();
        }
        // parse fills migrationData.userProfile, which supplies msisdn and pid a few lines below.
        migrationData.parse(json);

        // The layout must exist before any click can reach onClick, since onLayoutReady wires the
        // submit button to this activity.
        onLayoutReady();
        this.msisdn = migrationData.userProfile.msisdn;
        this.pid = migrationData.userProfile.pid;
        hideSoftKeyboard(getCurrentFocus());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity is not popped; the dialog alone decides
        // between leaving and staying.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showUnfinishedExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showUnfinishedExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage("你尚未設定完成，是否退出APP")
                .setPositiveButton("確定離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // All activities are finished first, then System.exit ends the process.
                        finishAllActivities();
                        System.exit(0);
                    }
                })
                .setNegativeButton("繼續設定", null)
                .create().show();
    }

    @Override
    public void onLayoutReady() {
        setContentLayoutWithOptions(R.layout.activity_login_migration, false,
                false);

        this.custIdInput = findViewById(R.id.login_migration_input_cust_id);

        this.submitButton = findViewById(R.id.login_migration_submit);
        this.submitButton.setOnClickListener(this);
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        // 5173 matches the code used in fetchCustomerInfo; replies to other codes only reach the
        // base class.
        if (requestCode == 5173) {
            dismissProgressDialog();
            AlertParser alert = new AlertParser();
            // AlertParser supplies the success flag, alertMsg for the success dialog and message
            // for the failure alert.
            alert.parse(result.body);

            if (alert.isSuccess()) {
                hideSoftKeyboard(getCurrentFocus());
                showConfirmDialog("", alert.alertMsg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(
                                        LoginMigrationActivity.this,
                                        LoginCheckMsisdnActivity.class);
                                startActivity(intent);
                                finishAllActivities();
                            }
                        });
            } else {
                showAlert("", alert.message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // custId stays empty if the input is not bound yet, which leads to the reminder alert
        // instead of a request.
        String custId = "";
        if(this.custIdInput != null) {
            custId = this.custIdInput.getText().toString().trim();
        }

        if (v.getId() == R.id.login_migration_submit) {
            // Input made only of spaces trims to empty and is refused here.
            if(custId.isEmpty()) {
                showAlert("提醒", "請輸入門號申辦人身分證或統編");

            } else {
                Analytics.track(this.currentPageId, "AA_ID_CHECK");
                this.fetchCustomerInfo(custId);
            }
        }
    }

    protected void fetchCustomerInfo(String custId) {
        // Without a cached msisdn and pid nothing is sent and no progress dialog is opened, so
        // none is left for onResult to dismiss.
        if(this.msisdn.isEmpty() || this.pid.isEmpty()) {
            return;

        } else {
            showProgressDialog("讀取資訊中...");
        }

        JSONObject postData = new JSONObject();
        JSONObject wrapper = new JSONObject();

        try {

            postData.put("msisdn", this.msisdn);
            postData.put("pid", this.pid);
            postData.put("custId", custId);
            postData.put("osType", "2");

            // The JSON is serialised and encrypted, and only the ciphertext goes into the wrapper
            // beside moduleName.
            String cyper = AppHelper.aesEncrypt("1234567890abcdef",
                    "1234567890abcdef", postData.toString());

            wrapper.put("moduleName", "app");
            wrapper.put("data", cyper);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiUrls.getMigrationUrl();
        // The call is asynchronous; its reply comes back through onResult with request code 5173.
        ApiClient.sendRequest(5173, this, url,
                "POST", wrapper, null);
    }
}
