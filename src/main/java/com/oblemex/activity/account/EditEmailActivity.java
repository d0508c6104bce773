/*
 * Changes the account's email address. onLayoutReady shows the current email from the billing
 * profile and a masked phone number. onClick validates the typed address and sends it,
 * AES-encrypted together with the contract and account ids, under request code 5022. onResult
 * parses the reply with MemberStatus and, on success, closes the screen with RESULT_OK after the
 * user taps OK.
 */
package com.oblemex.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiClient;
import api.MemberStatus;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEmailActivity extends BaseActivity {

    private TextView currentEmailView;
    private EditText emailEdit;
    private TextView msisdnView;
    private Button submitButton;
    private String newEmail;
    /**
     * Root of the inflated layout, kept so that onResult can hide the keyboard through it.
     */
    private ViewGroup container;

    public EditEmailActivity() {
        super();
        currentPageId = "APP020104";
        newEmail = "";
    }

    @Override
    public void onResult(int resultCode, HttpResult result) {
        dismissProgressDialog();
        // The keyboard is hidden for every result code before any handling.
        hideSoftKeyboard(container);
        if (resultCode == 5022) {
            MemberStatus status = new MemberStatus();
            status.parse(result.body);
            // Success shows a dialog that cannot be cancelled, with the server's resultMessage.
            // Failure shows the error message and leaves the screen open for another try.
            if (status.isSuccess()) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("完成修改")
                        .setCancelable(false)
                        .setMessage(status.resultMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).create();
                dialog.show();
            } else {
                showAlert("錯誤", "" + status.message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == submitButton.getId()) {
            String message = null;
            // The text is not trimmed, so leading or trailing spaces make the pattern check below
            // fail.
            newEmail = emailEdit.getText().toString();
            // For example, "" gives the empty-field alert and "abc" gives the format alert; only
            // an address that fully matches Patterns.EMAIL_ADDRESS is sent.
            if (!newEmail.equals("")) {
                if (Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                    showProgressDialog("請稍候...");
                    JSONObject body = new JSONObject();
                    JSONObject form = new JSONObject();
                    try {
                        body.put("osType", "2");
                        body.put("msisdn", AppSession.msisdn);
                        body.put("contractId", AppSession.contractId);
                        body.put("accountId", AppSession.acctId);
                        body.put("newEmailAddress", newEmail);
                        String result = AppHelper.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_KEY_PLACEHOLDER", body.toString());
                        form.put("moduleName", "app");
                        form.put("data", result);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // The event is logged when the request is sent, not when it succeeds.
                    Analytics.logEvent(Analytics.changeEmailEvent);
                    ApiClient.sendRequest(5022,
                            this,
                            ApiUrls.getChangeMailAddressUrl(),
                            "POST", form, null);
                } else {
                    message = "輸入 Email 格式錯誤";
                }
            } else {
                message = "請輸入Email";
            }
            if (message != null) {
                showAlert("", message);
            }
        } else {
            // A click on any other view closes the screen.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        // The layout is inflated without a parent and handed to setContainerView, after which the
        // findViewById calls below find its views.
        container = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_member_center_editemail, null);
        setContainerView(container);
        currentEmailView = findViewById(R.id.editEmail_email);
        msisdnView = findViewById(R.id.msisdn);
        emailEdit = findViewById(R.id.newEmail);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // An empty stored email shows a prompt instead of a blank line. AppHelper.billingProfile
        // must be non-null here.
        currentEmailView.setText(AppHelper.billingProfile.email.isEmpty()? "你尚未設定電子郵件信箱" : AppHelper.billingProfile.email);
        // The phone number is displayed with maskDigits applied.
        msisdnView.setText(AppHelper.maskDigits(AppSession.msisdn));
    }

}
