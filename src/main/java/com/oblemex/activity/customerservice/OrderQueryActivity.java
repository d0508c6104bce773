/*
 * Lets a guest look up order messages by order number and id. queryOrder first registers the
 * device with request 5149 and sends the FCM token. On success onResult saves any returned seq
 * through AppHelper and calls requestMessageStatus. Its 5147 reply is stored in
 * OrderMessageActivity.orderMessageData before that screen is started for a result. Intent extras
 * can prefill both fields and start the query automatically, while logged-in users and a disabled
 * campaign-order config never see this form.
 */
package com.oblemex.activity.customerservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.NotificationList;
import api.SeqParser;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryActivity extends BaseActivity {

    /**
     * Request code for the OrderMessageActivity launch, checked in onActivityResult.
     */
    public static int REQUEST_ORDER_MESSAGE = 1;
    /**
     * The value under this key goes into the order number field, not into any phone field.
     */
    public static String MSISDN_EXTRA = "msisdn";
    public static String CUST_ID_EXTRA = "custId";

    private EditText numberInput;
    private EditText customerIdInput;
    private ImageView noticeIcon;
    private Button queryButton;
    /**
     * Default to empty so the checks in onLayoutReady work when no extras are given.
     */
    private String initialMsisdn = "";
    private String initialCustId = "";

    public OrderQueryActivity() {
        currentPageId = "AP_ORDER_MSG_QRY";
    }

    private void queryOrder() {
        // Both fields are upper-cased and written back before the check, so the user sees the
        // exact text that is sent. Example: "ab123" becomes "AB123".
        String number = "" + numberInput.getText();
        if (!number.isEmpty()) {
            number = number.toUpperCase();
            numberInput.setText(number);
        }

        String id = "" + customerIdInput.getText();
        if (!id.isEmpty()) {
            id = id.toUpperCase();
            customerIdInput.setText(id);
        }

        // If either field is empty, an alert is shown and nothing is sent; the button stays
        // enabled.
        if (number.isEmpty() || id.isEmpty()) {
            showAlert("", "請完整輸入訂單編號與證號");
            return;
        }

        // Only the 5149 branch of onResult enables it again; the 5147 request that follows does
        // not touch it.
        queryButton.setEnabled(false);

        showProgressDialog("讀取資訊中...");

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();

        try {

            params.put("key1", number);
            params.put("key2", id.toUpperCase());
            params.put("token", AppHelper.getFcmToken(this));
            params.put("deviceId", DeviceInfo.getDeviceId());
            params.put("deviceModel", DeviceInfo.getDeviceModel());
            params.put("appVersion", DeviceInfo.getAppVersion());
            params.put("osVersion", DeviceInfo.getOsVersion());
            params.put("osType", "2");

            String encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", params.toString());

            data.put("moduleName", "app");
            data.put("data", encrypted);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply reaches onResult under code 5149.
        ApiClient.sendRequest(5149, OrderQueryActivity.this, ApiUrls.getGuestRegisterDeviceUrl(), "POST", data, null);
    }

    /**
     * Reads the fields again rather than taking values from queryOrder, so it keeps its own empty
     * check. It runs only after a successful 5149 reply.
     */
    private void requestMessageStatus() {
        String number = "" + numberInput.getText();
        String id = "" + customerIdInput.getText();

        if (number.isEmpty() || id.isEmpty()) {
            showAlert("", "請完整輸入訂單編號與證號");
            return;
        }

        showProgressDialog("讀取資訊中...");

        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();

        try {

            // key1 is not upper-cased here, but queryOrder has already written the upper-cased
            // number back into the field.
            params.put("key1", number);
            params.put("key2", id.toUpperCase());
            params.put("osType", "2");
            params.put("msgType", "EC");

            String encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", params.toString());

            data.put("moduleName", "app");
            data.put("data", encrypted);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5147, OrderQueryActivity.this, ApiUrls.getMessageQueryUrl(), "POST", data, null);
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        dismissProgressDialog();

        // Both handled branches assign response before any alert, and unknown codes return early,
        // so the final alert always has a parsed response.
        BaseResponse response = null;
        if (requestCode == 5147) {
            NotificationList resultItem = new NotificationList();
            response = resultItem;
            response.parse(result.body);
            if (response.isSuccess()) {
                // The data is handed over through the static field before the launch, because
                // OrderMessageActivity finishes for a guest when that field is null.
                OrderMessageActivity.orderMessageData = resultItem;
                startActivityForResult(new Intent(this, OrderMessageActivity.class), REQUEST_ORDER_MESSAGE);
                return;
            }
        } else if (requestCode == 5149) {
            queryButton.setEnabled(true);
            SeqParser seqResponse = new SeqParser();
            response = seqResponse;
            response.parse(result.body);
            if (response.isSuccess()) {
                // A seq is stored only when non-empty, but the message request runs either way.
                if (!seqResponse.seq.isEmpty()) {
                    AppHelper.addGuestDeviceSeq(this, seqResponse.seq);
                }
                requestMessageStatus();
                return;
            }
        } else {
            return;
        }
        // Reached only when a 5147 or 5149 reply is not successful.
        showAlert("", response.message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OTHER_ORDER are 1. The fields are cleared so the user
        // can enter another order.
        if (requestCode == REQUEST_ORDER_MESSAGE && resultCode == OrderMessageActivity.RESULT_OTHER_ORDER) {
            numberInput.setText("");
            customerIdInput.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Only the query button starts the request flow; the notice icon only shows an alert
        // explaining which id to enter.
        if (id != R.id.orderQueryCheck) {
            if (id == R.id.orderQueryNotice) {
                showAlert("", "請輸入建立訂單時所輸入的身分證字號(第一碼英文需大寫)或統一編號；若訂單為代未成年子女申辦，請輸入法定代理人之身分證字號");
            }
        } else {
            hideSoftKeyboard(getCurrentFocus());
            Analytics.logEvent(currentPageId, "AA_ORDER_MSG_QRY");
            queryOrder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getIntent().getExtras();
            // Missing extras leave both initial values empty, so no prefill or automatic query
            // happens.
            if (bundle != null) {
                this.initialMsisdn = bundle.getString(MSISDN_EXTRA, "");
                this.initialCustId = bundle.getString(CUST_ID_EXTRA, "");
            }
        } catch (Exception e) {
        }
        // The campaign config is checked first. When it is disabled the main screen opens.
        // Logged-in users go straight to the message list, and only other users reach the form.
        if (AppHelper.appConfig != null && AppHelper.appConfig.disableCampaignOrder) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (AppSession.isLoggedIn()) {
            startActivity(new Intent(this, OrderMessageActivity.class));
            finish();
        } else {
            onLayoutReady();
        }
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        setContentLayout(R.layout.activity_order_check);
        setTitle(AppHelper.lookupValue("ORDER_MSG"));
        this.numberInput = (EditText) findViewById(R.id.orderQueryNumber);
        // Upper-casing when focus leaves keeps each field in the same form queryOrder sends.
        this.numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String number = OrderQueryActivity.this.numberInput.getText().toString().toUpperCase();
                    OrderQueryActivity.this.numberInput.setText(number);
                }
            }
        });
        this.customerIdInput = (EditText) findViewById(R.id.orderQueryCustomerId);
        this.customerIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String id = OrderQueryActivity.this.customerIdInput.getText().toString().toUpperCase();
                    OrderQueryActivity.this.customerIdInput.setText(id);
                }
            }
        });
        this.noticeIcon = (ImageView) findViewById(R.id.orderQueryNotice);
        this.noticeIcon.setOnClickListener(this);
        this.queryButton = (Button) findViewById(R.id.orderQueryCheck);
        this.queryButton.setOnClickListener(this);
        if (!this.initialMsisdn.isEmpty()) {
            this.numberInput.setText(this.initialMsisdn);
        }
        if (!this.initialCustId.isEmpty()) {
            this.customerIdInput.setText(this.initialCustId);
        }
        // With both values prefilled, performClick runs onClick as a tap would, logging the event
        // and calling queryOrder.
        if (!this.initialMsisdn.isEmpty() && !this.initialCustId.isEmpty()) {
            this.queryButton.performClick();
        }
    }
}
