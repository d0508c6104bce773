/*
 * Checks whether a phone number can be activated for a given ID number. An encrypted status check
 * is posted with request code 5145, and the reply either goes straight to
 * NumberActiveExecuteActivity or shows a dialog with one or two buttons whose actions the server
 * supplies. The reply is handed over through the static NumberActiveExecuteActivity.pendingData,
 * not intent extras. The result code returned from that screen decides whether to reset for
 * another number or finish. Intent extras can preset both inputs, and appConfig.disableActivation
 * redirects to MainActivity instead.
 */
package com.oblemex.activity.customerservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.SimApplicationResponse;

import net.HttpResult;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberActiveCheckActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate to preset the inputs.
     */
    public static String EXTRA_MSISDN = "msisdn";
    public static String EXTRA_CUST_ID = "custId";

    private TextView numberAgainText;
    private EditText customerIdInput;
    private EditText phoneInput;
    private Button checkButton;

    /**
     * Start as "" so the isEmpty checks in onLayoutReady work when no extras are given.
     */
    private String presetMsisdn = "";
    private String presetCustId = "";

    public NumberActiveCheckActivity() {
        currentPageId = "AP_ACTIVATION";
    }

    /**
     * Overwrites custId with the current input text, then stores the response in the static
     * pendingData before starting the next screen. Request code 1 is what onActivityResult
     * matches. Appending "" turns the Editable into a String.
     */
    private void launchExecuteWith(final SimApplicationResponse data) {
        data.custId = customerIdInput.getText() + "";
        NumberActiveExecuteActivity.pendingData = data;
        startActivityForResult(new Intent(NumberActiveCheckActivity.this, NumberActiveExecuteActivity.class), 1);
    }

    /**
     * Uppercases the ID and writes it back to the field; for example, "a123" becomes "A123". Both
     * fields are required, otherwise an alert is shown and nothing is sent. The button is disabled
     * to block repeat submits until onResult re-enables it for 5145. If a JSON put throws, the
     * exception is printed and the request is still sent.
     */
    private void checkNumber() {
        String phone = phoneInput.getText() + "";
        String customerId = customerIdInput.getText() + "";
        if(!customerId.isEmpty()) {
            customerId = customerId.toUpperCase();
            customerIdInput.setText(customerId);
        }
        if (!phone.isEmpty() && !customerId.isEmpty()) {
            checkButton.setEnabled(false);
            showProgressDialog("讀取資訊中...");



            JSONObject acInfo = new JSONObject();
            JSONObject reqForm = new JSONObject();
            try {
                acInfo.put("msisdn", phone);
                acInfo.put("custId", customerId.toUpperCase());
                acInfo.put("osType", "2");
                acInfo.put("channel", "APP");

                String aesParam = AppHelper.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", acInfo.toString());

                reqForm.put("moduleName", "app");
                reqForm.put("data", aesParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Request code 5145 routes the reply in onResult.
            ApiClient.sendRequest(5145, NumberActiveCheckActivity.this,
                    ApiUrls.getActivationStatusCheckUrl(), "POST", reqForm, null);


        } else {
            showAlert("", "請完整輸入證號與門號");
        }
    }

    /**
     * The progress dialog is dismissed for every request code. On success, no actions means the
     * execute screen opens directly, two actions give a two-button dialog, and exactly one gives a
     * single positive button. Each action works the same way: ACTION_CLOSE cancels the dialog,
     * ACTION_EXE opens the execute screen, and ACTION_BROWSER opens response.url. An unknown
     * action does nothing. On failure, response.message is shown.
     */
    @Override
    public void onResult(int resultCode, HttpResult result) {
        super.onResult(resultCode, result);
        dismissProgressDialog();
        switch (resultCode) {
            case 5145:
                checkButton.setEnabled(true);
                // Declared final so the dialog listeners can capture it.
                final SimApplicationResponse response = new SimApplicationResponse();
                response.parse(result.body);
                if (response.isSuccess()) {
                    if (response.leftButtonAction.isEmpty() && response.rightButtonAction.isEmpty()) {
                        launchExecuteWith(response);
                    } else if (!response.rightButtonAction.isEmpty() && !response.leftButtonAction.isEmpty()) {
                        DialogInterface.OnClickListener rightAction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (response.rightButtonAction.equals(SimApplicationResponse.ACTION_CLOSE))
                                    dialog.cancel();
                                else if (response.rightButtonAction.equals(SimApplicationResponse.ACTION_EXE))
                                    launchExecuteWith(response);
                                else if (response.rightButtonAction.equals(SimApplicationResponse.ACTION_BROWSER)) {
                                    AppHelper.openUrl(NumberActiveCheckActivity.this, response.url, false);
                                }
                            }
                        };

                        DialogInterface.OnClickListener leftAction = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (response.leftButtonAction.equals(SimApplicationResponse.ACTION_CLOSE))
                                    dialog.cancel();
                                else if (response.leftButtonAction.equals(SimApplicationResponse.ACTION_EXE))
                                    launchExecuteWith(response);
                                else if (response.leftButtonAction.equals(SimApplicationResponse.ACTION_BROWSER)) {
                                    AppHelper.openUrl(NumberActiveCheckActivity.this, response.url, false);
                                }
                            }
                        };

                        // The right button's text and action are passed before the left button's.
                        showDialogWithButtonTexts("", response.errorMessage,
                                response.rightButtonText,
                                response.leftButtonText,
                                rightAction,
                                leftAction);
                    } else {
                        String message;
                        String btnText;
                        DialogInterface.OnClickListener action;
                        if (!response.leftButtonAction.isEmpty()) {
                            message = response.errorMessage;
                            btnText = response.leftButtonText;
                            action = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (response.leftButtonAction.equals(SimApplicationResponse.ACTION_CLOSE))
                                        dialog.cancel();
                                    else if (response.leftButtonAction.equals(SimApplicationResponse.ACTION_EXE))
                                        launchExecuteWith(response);
                                    else if (response.leftButtonAction.equals(SimApplicationResponse.ACTION_BROWSER)) {
                                        AppHelper.openUrl(NumberActiveCheckActivity.this, response.url, false);
                                    }
                                }
                            };
                        } else if (!response.rightButtonAction.isEmpty()) {
                            message = response.errorMessage;
                            btnText = response.rightButtonText;
                            action = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (response.rightButtonAction.equals(SimApplicationResponse.ACTION_CLOSE))
                                        dialog.cancel();
                                    else if (response.rightButtonAction.equals(SimApplicationResponse.ACTION_EXE))
                                        launchExecuteWith(response);
                                    else if (response.rightButtonAction.equals(SimApplicationResponse.ACTION_BROWSER)) {
                                        AppHelper.openUrl(NumberActiveCheckActivity.this, response.url, false);
                                    }
                                }
                            };
                        } else {
                            return;
                        }

                        showDialogWithPositiveText("", message, btnText, action);
                    }
                } else {
                    showAlert("", response.message);
                }
                break;
        }
    }

    /**
     * Handles the return from the execute screen started with request code 1. Result 1 locks the
     * ID field, clears the phone field and shows the "again" text, so another number can be
     * activated for the same ID. Results 2 and 3 close this screen. All three clear
     * MainActivity.returnedFromActivation, and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch(resultCode) {
                    case 1:
                        customerIdInput.setEnabled(false);
                        phoneInput.setText("");
                        numberAgainText.setVisibility(View.VISIBLE);
                        MainActivity.returnedFromActivation = false;
                        break;
                    case 2:
                    case 3:
                        MainActivity.returnedFromActivation = false;
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.numberActiveCheck:
                Analytics.trackScreen(currentPageId, "AA_ACT_CHECK");
                // The keyboard is hidden before the check starts.
                hideSoftKeyboard(getCurrentFocus());
                checkNumber();
                break;
        }
    }

    /**
     * Extras are read inside a try whose catch is empty, so a failure leaves the presets at "".
     * When activation is disabled, the user is sent to MainActivity and this screen finishes
     * without building its layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                presetMsisdn = bundle.getString(EXTRA_MSISDN, "");
                presetCustId = bundle.getString(EXTRA_CUST_ID, "");
            }
        } catch (Exception e) {
        }
        if (AppHelper.appConfig != null && AppHelper.appConfig.disableActivation) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            onLayoutReady();
        }
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        // Unlike the other activities, the content layout is set here, so the view lookups below
        // depend on onLayoutReady running first.
        setContentLayout(R.layout.activity_number_active_check);
        numberAgainText = (TextView) findViewById(R.id.numberActiveAgainText);
        customerIdInput = (EditText) findViewById(R.id.numberActiveCustomerId);
        phoneInput = (EditText) findViewById(R.id.numberActivePhone);
        checkButton = (Button) findViewById(R.id.numberActiveCheck);
        checkButton.setOnClickListener(this);
        // Uppercases the ID whenever the field loses focus, matching what checkNumber sends.
        customerIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String cid = customerIdInput.getText().toString();
                    cid = cid.toUpperCase();
                    customerIdInput.setText(cid);
                }
            }
        });
        // Presets are filled in only when non-empty.
        if (!presetMsisdn.isEmpty()) {
            phoneInput.setText(presetMsisdn);
        }
        if (!presetCustId.isEmpty()) {
            customerIdInput.setText(presetCustId);
        }
    }
}
