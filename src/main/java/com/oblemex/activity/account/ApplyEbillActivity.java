/*
 * Lets a logged-in user switch to emailed bills. The email is pre-filled from the cached billing
 * profile for some member types. A submit needs a well-formed email and a ticked agreement box,
 * whose ticking opens the agreement text. The email then goes out as encrypted JSON with billType
 * "E" to the same endpoint and request code 5118 as the address screen, and onResult shows success
 * or an alert.
 */
package com.oblemex.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.ResultMessageResponse2;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyEbillActivity extends BaseActivity {
    private TextView msisdnView;
    private EditText emailEdit;
    private Button submitButton;
    /**
     * Holds the trimmed email from the last validateInput call.
     */
    private String email = "";
    private CheckBox agreeCheckBox;

    private ViewGroup rootView;

    public ApplyEbillActivity() {
        currentPageId = "APP020104";
    }

    /**
     * An empty email sends nothing. The event A0511 is tracked before the progress dialog opens,
     * and billType "E" with emailAddress marks this as an e-bill request.
     */
    private void submitEbill(String email) {
        if (email.isEmpty()) {
            return;
        }

        Analytics.trackEvent(currentPageId, "A0511");

        showProgressDialog("請稍候...");

        JSONObject body = new JSONObject();
        JSONObject request = new JSONObject();

        String endpoint = null;
        try {
            body.put("msisdn", AppSession.msisdn);
            body.put("contractId", AppSession.contractId);
            body.put("acctId", AppSession.acctId);
            body.put("billType", "E");
            body.put("emailAddress", email);
            body.put("osType", "2");

            String requestData = AppHelper.aesEncrypt("<SECRET_KEY>", "<SECRET_KEY>", body.toString());

            request.put("moduleName", "app");
            request.put("data", requestData);
        } catch (JSONException e) {

        }

        endpoint = ApiUrls.getEsbillMemberApplyUrl();

        ApiClient.sendRequest(5118, this, endpoint, "POST", request, null);
    }

    /**
     * Sets RESULT_OK for the caller before finishing, and flags MemberCenterActivity to reload
     * bills.
     */
    private void showSuccessDialog(String message) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("完成申請")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK);
                        finish();
                        MemberCenterActivity.needBillReload = true;
                    }
                })
                .create()
                .show();
    }

    /**
     * Loads the agreement text from the emailbilling.txt asset and shows it in an HTML dialog.
     */
    private void showAgreement() {
        String title = "範例電信電子帳單服務協定";
        String content = AppHelper.readAssetText(this, "emailbilling.txt");

        AppHelper.showHtmlDialog(this, title, content);
    }

    private boolean validateInput() {
        email = emailEdit.getText().toString().trim();

        String errorMessage = "";

        if (email.isEmpty()) {
            errorMessage = "Email不可為空白";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorMessage = "Email格式錯誤";
        }

        if (!errorMessage.isEmpty()) {
            showAlert("提醒", errorMessage);
            return false;
        }

        if (!agreeCheckBox.isChecked()) {
            showAlert("提醒", "請勾選同意範例電信電子帳單服務協定！");
            return false;
        }

        return true;
    }

    @Override
    public void onResult(int apiResultCode, HttpResult httpResult) {
        dismissProgressDialog();
        if (apiResultCode == 5118) {
            dismissProgressDialog();
            ResultMessageResponse2 response = new ResultMessageResponse2();
            response.parse(httpResult.body);

            if (response.code.equals("00000")) {
                showSuccessDialog(response.resultMessage);
            } else {
                showAlert("提醒", response.message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == submitButton.getId()) {
            if (validateInput()) {
                AppHelper.hideKeyboard(this, getCurrentFocus());
                submitEbill(emailEdit.getText().toString().trim());
            }
        } else {
            super.onClick(view);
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
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_apply_ebill, null);
        setContainerView(rootView);

        msisdnView = (TextView)findViewById(R.id.msisdn);
        msisdnView.setText(AppHelper.maskDigits(AppSession.msisdn));
        emailEdit = (EditText) findViewById(R.id.newEmail);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        agreeCheckBox = (CheckBox) findViewById(R.id.ebillCheckbox);
        // The agreement opens on each tap that leaves the box checked; unticking opens nothing.
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    showAgreement();
                }
            }
        });

        // Member types "A" and "W" get the profile email pre-filled; it stays editable and is
        // validated again on submit.
        if (AppHelper.billingProfile != null) {
            String memberType = AppHelper.billingProfile.memberType;
            if (memberType.equals("A") || memberType.equals("W")) {
                emailEdit.setText(AppHelper.billingProfile.email);
            }
        }
    }

}
