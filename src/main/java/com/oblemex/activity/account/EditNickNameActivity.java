/*
 * Lets a logged-in user change their nickname. Tapping submit checks that the trimmed input is not
 * blank, then posts an encrypted request under code 5044. onResult handles the reply: it flags
 * MemberCenterActivity for reloading whatever the outcome. On a successful result code it copies
 * the trimmed input into AppSession and closes with RESULT_OK. Blank input and business-level
 * failures share one inline alert text view, which stays hidden until showAlert is called.
 */
package com.oblemex.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.ResultCodeInfo;

import app.util.AppHelper;
import app.util.ApiUrls;
import app.util.AppSession;
import app.util.Analytics;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNickNameActivity extends BaseActivity {

    private ViewGroup containerView;
    private EditText nickNameInput;
    private Button submitButton;
    private TextView alertText;

    public EditNickNameActivity() {
        // Set in the constructor, so the inherited page id is already in place before onCreate or
        // any BaseActivity callback runs.
        currentPageId = "APP020101";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        onLayoutReady();
    }

    @Override
    public void onLayoutReady() {
        LayoutInflater mInflater = getLayoutInflater();
        containerView = (ViewGroup) mInflater.inflate(R.layout.activity_member_center_editnickname, null);
        // The findViewById lookups below come after setContainerView, the call that hands this
        // inflated tree to the base activity.
        setContainerView(containerView);
        nickNameInput = (EditText) findViewById(R.id.newNickName);
        submitButton = (Button) findViewById(R.id.newNickName_submit);
        // The activity itself is the listener, and onClick routes by view id.
        submitButton.setOnClickListener(this);
        alertText = (TextView) findViewById(R.id.sameNickNameAlert);
        alertText.setVisibility(View.GONE);
    }

    /**
     * Input made only of whitespace, such as three spaces, trims to empty, so the alert is shown
     * and no request is sent.
     */
    private boolean validateNickName() {
        if (nickNameInput.getText().toString().trim().isEmpty()) {
            showAlert("\u8acb\u8f38\u5165\u66b1\u7a31");
            return false;
        }
        return true;
    }

    /**
     * Builds the plain parameters and encrypts their JSON text. It wraps the result in a
     * moduleName/data envelope and posts it; the reply comes back through onResult with id 5044.
     */
    private void submitNickName() {
        Analytics.trackScreen(Analytics.screenName);

        showProgressDialog("\u8cc7\u6599\u8655\u7406\u4e2d...");
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        // onResult reads the input field again rather than reusing this local value.
        String nickName = nickNameInput.getText().toString().trim();
        try {
            params.put("msisdn", AppSession.msisdn);
            params.put("osType", "2");
            params.put("contractId", AppSession.contractId);
            params.put("nickname", nickName);
            String finalData = AppHelper.aesEncrypt("<AES_KEY>", "<AES_IV>", params.toString());
            data.put("moduleName", "app");
            data.put("data", finalData);
        } catch (JSONException e) {
        }
        // This code must match the case handled in onResult, or the reply falls straight through
        // to super.onResult.
        int apiCode = 5044;
        String apiUrl = ApiUrls.getProfileChangeUrl();
        ApiClient.sendRequest(apiCode, this, apiUrl, "POST", data, null);
    }

    private void showAlert(String alert) {
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(alert);
    }

    @Override
    public void onResult(int id, HttpResult result) {
        dismissProgressDialog();
        switch (id) {
            case 5044:
                ResultCodeInfo resultCodeInfo = new ResultCodeInfo();
                resultCodeInfo.parse(result.body);
                // Set before any success check, so the member center is told to reload after every
                // 5044 reply, even a failed one.
                MemberCenterActivity.needInfoReload = true;
                // success
                if (resultCodeInfo.isSuccess()) {
                    if (resultCodeInfo.isResultCodeSuccess()) {
                        AppHelper.hideKeyboard(this, getCurrentFocus());
                        // The chained assignment stores the same trimmed string in both nickName
                        // and custName.
                        AppSession.nickName = AppSession.custName = nickNameInput.getText().toString().trim();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // fail
                        showAlert(resultCodeInfo.resultText);
                    }
                } else {
                    showErrorAlert(resultCodeInfo.message);
                }
                break;
        }
        // Every reply, handled here or not, is also passed on to the base class.
        super.onResult(id, result);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == submitButton.getId()) {
            if (validateNickName())
                submitNickName();
        } else {
            super.onClick(v);
        }
    }
}
