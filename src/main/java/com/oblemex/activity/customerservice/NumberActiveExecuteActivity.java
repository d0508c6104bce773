/*
 * Lets a user confirm a number activation whose details were prepared elsewhere and placed in the
 * static pendingData before launch. onCreate finishes at once if that field is null. Otherwise
 * onLayoutReady binds the views and refreshView fills them from pendingData. Tapping submit checks
 * the SIM entry, encrypts the request and sends it. onResult handles the reply with request code
 * 5146, re-enables the button and shows a server-driven dialog whose buttons may open a URL, close
 * the dialog, or finish with result code 0x01, 0x02 or 0x03 for the caller.
 */
package com.oblemex.activity.customerservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ActivationStatusResponse;
import api.ApiClient;
import api.SimApplicationResponse;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;

import net.HttpResult;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberActiveExecuteActivity extends BaseActivity {
    /**
     * Shared static input for this screen. Every method reads it without a null check, so it must
     * be set before the activity starts, and this class never clears it.
     */
    public static SimApplicationResponse pendingData = null;

    private EditText customerIdInput;
    private EditText phoneInput;
    private LinearLayout simLayout;
    private LinearLayout eSimLayout;
    private TextView simText;
    private TextView resultMessage;
    private ImageView noticeIcon;
    private EditText simInput;
    private Button submitButton;

    /**
     * currentPageId is the page tag that the Analytics.logEvent calls in this class send with each
     * event.
     */
    public NumberActiveExecuteActivity() {
        currentPageId = "AP_ACT_CHECK";
    }

    /**
     * Returns true in three cases: no SIM entry is required; the server gave no sim5 and the user
     * typed anything; or the typed text exactly equals sim5. Example: with sim5 "12345", input
     * "12345" passes and "12346" fails; an empty sim5 with an empty input also fails.
     */
    private boolean isSimValid() {
        if (pendingData.needSim == false) {
            return true;
        }

        // Concatenating with "" turns the Editable into a plain String for the comparisons below.
        String simText = "" + simInput.getText();

        if (pendingData.sim5.isEmpty() && simText.isEmpty() == false) {
            return true;
        }
        else if (pendingData.sim5.isEmpty() == false && simText.isEmpty() == false && simText.equals(pendingData.sim5)) {
            return true;
        }
        else {
           return false;
        }
    }

    private void submitActivation() {

        String simText = "" + simInput.getText();

        // An empty entry is rejected for every channel when a SIM is needed. A non-matching entry
        // is rejected only for channel "XWS"; other channels send the mismatched value on to the
        // server.
        if (pendingData.needSim && simText.isEmpty()) {
            showAlert("", "SIM卡資料錯誤，請重新輸入");
            return;
        }
        else if (isSimValid() == false  && pendingData.channel.equals("XWS")) {
            showAlert("", "SIM卡資料錯誤，請重新輸入");
            return;
        }

        // Disabled to stop repeat submissions. Only the 5146 branch of onResult enables it again,
        // so it stays off if no reply arrives.
        submitButton.setEnabled(false);

        showProgressDialog("讀取資訊中...");

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();

        // If a put throws, the exception is only printed. The request below still goes out with
        // whatever data holds so far, possibly an empty object.
        try {

            params.put("msisdn", pendingData.msisdn);
            params.put("custId", pendingData.custId.toUpperCase());
            params.put("channel", pendingData.channel);
            params.put("appliedNo", pendingData.appliedNo);
            params.put("simType", pendingData.simType);
            // Sent as typed, even when needSim is false and the SIM field is hidden and left
            // empty.
            params.put("simNo", simText);
            params.put("deviceId", DeviceInfo.getDeviceId());
            params.put("deviceModel", DeviceInfo.getDeviceModel());
            params.put("appVersion", DeviceInfo.getAppVersion());
            params.put("osVersion", DeviceInfo.getOsVersion());
            params.put("osType", "2");

            // The whole parameter object is serialised to JSON and passed through
            // AppHelper.aesEncrypt. Only that result is sent, wrapped with a moduleName of "app".
            String encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", params.toString());

            data.put("moduleName", "app");
            data.put("data", encrypted);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing this activity as the callback routes the reply to onResult, where code 5146
        // identifies it.
        ApiClient.sendRequest(5146, NumberActiveExecuteActivity.this, ApiUrls.getActivationExecuteUrl(), "POST", data, null);
    }

    private void refreshView() {
        // Exactly one of the two layouts is visible: the SIM layout when a SIM entry is needed,
        // the eSIM layout otherwise.
        if (pendingData.needSim) {
            simLayout.setVisibility(View.VISIBLE);
            eSimLayout.setVisibility(View.GONE);
        }
        else {
            simLayout.setVisibility(View.GONE);
            eSimLayout.setVisibility(View.VISIBLE);
        }

        // Only the two known sim types change the label; any other simType leaves the label text
        // from the layout.
        if (pendingData.simType.equals(SimApplicationResponse.TYPE_SINGLE)) {
            simText.setText("請輸入SIM卡末5碼");
        } else if (pendingData.simType.equals(SimApplicationResponse.TYPE_TRIPLE)) {
            simText.setText("請輸入eSIM開通編號");
        }

        customerIdInput.setText(pendingData.custId);
        phoneInput.setText(pendingData.msisdn);
        resultMessage.setText(pendingData.resultMessage);
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        // Runs for every request code, so the progress dialog is closed even for replies this
        // screen does not handle.
        dismissProgressDialog();

        if (requestCode == 5146) {
            submitButton.setEnabled(true);

            final ActivationStatusResponse response = new ActivationStatusResponse();
            response.parse(result.body);

            if (response.isSuccess()) {

                // The current time in milliseconds and the number are stored through AppHelper
                // only for users who are neither logged in nor guests, and only for activation
                // status "A" or "W".
                if ((AppSession.isLoggedIn() == false && AppSession.isGuestLogin() == false) && (response.activationStatus.equals("A") || response.activationStatus.equals("W"))) {
                    AppHelper.setNumberExecuteTime(NumberActiveExecuteActivity.this, (new Date()).getTime());
                    AppHelper.setNumberExecuteMsisdn(NumberActiveExecuteActivity.this, pendingData.msisdn);
                }

                try {

                    // Which actions the server filled in decides the dialog's shape. Both give a
                    // two-button dialog and one gives a single-button dialog. None shows nothing
                    // and leaves the user on this screen.
                    if (response.leftButtonAction.isEmpty() == false && response.rightButtonAction.isEmpty() == false) {
                            // The right button's text is passed before the left's, and its
                            // listener comes first. An action value that no branch matches does
                            // nothing beyond what the dialog itself does on a click.
                            showDialogWithButtonTexts("", response.alertMsg, response.rightButtonText, response.leftButtonText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (response.rightButtonAction.equals("BROWSER")) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(response.url));
                                        startActivity(i);
                                    } else if (response.rightButtonAction.equals("CLOSE")) {
                                        dialog.dismiss();
                                    } else if (response.rightButtonAction.equals("NEXT")) {
                                        Analytics.logEvent(currentPageId, "AA_ACT_NEXT");
                                        setResult(0x01);
                                        finish();
                                    } else if (response.rightButtonAction.equals("SOURCE")) {
                                        setResult(0x02);
                                        finish();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (response.leftButtonAction.equals("CLOSE")) {
                                        dialog.dismiss();
                                    } else if (response.leftButtonAction.equals("SOURCE")) {
                                        setResult(0x02);
                                        finish();
                                    }
                                }
                            });
                    } else if (response.leftButtonAction.isEmpty() == false) {
                            showDialogWithPositiveText("", response.alertMsg, response.leftButtonText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (response.leftButtonAction.equals("CLOSE")) {
                                        dialog.dismiss();
                                    } else if (response.leftButtonAction.equals("SOURCE")) {
                                        setResult(0x02);
                                        finish();
                                    }
                                }
                            });
                    } else if (response.rightButtonAction.isEmpty() == false) {
                            showDialogWithPositiveText("", response.alertMsg, response.rightButtonText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (response.rightButtonAction.equals("BROWSER")) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(response.url));
                                        startActivity(i);
                                    } else if (response.rightButtonAction.equals("CLOSE")) {
                                        dialog.dismiss();
                                    } else if (response.rightButtonAction.equals("NEXT")) {
                                        Analytics.logEvent(currentPageId, "AA_ACT_NEXT");
                                        setResult(0x01);
                                        finish();
                                    } else if (response.rightButtonAction.equals("SOURCE")) {
                                        setResult(0x02);
                                        finish();
                                    }
                                }
                            });
                    }
                }
                catch (Exception e) {
                    // Any exception while building the dialog ends the screen with result code
                    // 0x03 instead of leaving it open.
                    setResult(0x03);
                    finish();
                }
            } else {
                // On failure the server message is shown. The button was already re-enabled above,
                // so the user can correct the entry and submit again.
                showAlert("", response.message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();

        if (id == R.id.numberActiveExecuteNotice) {
            // The notice icon opens pendingData.noticeUrl through AppHelper.showWebDialog.
            AppHelper.showWebDialog(NumberActiveExecuteActivity.this, pendingData.noticeUrl);
        }
        else if (id == R.id.numberActiveExecuteSubmit) {
            Analytics.logEvent(currentPageId, "AA_ACT_SUBMIT");
            submitActivation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() alone does not stop onCreate, so the else keeps onLayoutReady from running
        // against a null pendingData.
        if (pendingData == null) {
            finish();
        }
        else {
            onLayoutReady();
        }
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        // The layout is set before the lookups so findViewById can find the views. refreshView
        // runs last because it writes into them.
        setContentLayout(R.layout.activity_number_active_execute);

        customerIdInput = (EditText) findViewById(R.id.numberActiveExecuteCustomerId);
        phoneInput = (EditText) findViewById(R.id.numberActiveExecutePhone);
        simLayout = (LinearLayout) findViewById(R.id.numberActiveExecuteSimLayout);
        eSimLayout = (LinearLayout)findViewById(R.id.numberActiveExecuteESimLayout);
        simText = (TextView) findViewById(R.id.numberActiveExecuteSimText);
        resultMessage = (TextView) findViewById(R.id.numberActiveExecuteResultMessage);
        noticeIcon = (ImageView) findViewById(R.id.numberActiveExecuteNotice);
        noticeIcon.setOnClickListener(this);
        simInput = (EditText) findViewById(R.id.numberActiveExecuteSim);
        submitButton = (Button) findViewById(R.id.numberActiveExecuteSubmit);
        submitButton.setOnClickListener(this);

        refreshView();
    }
}
