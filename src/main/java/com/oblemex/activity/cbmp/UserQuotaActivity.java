/*
 * Shows the logged-in user's carrier-billing quota and two lock switches, and sends the user's
 * changes to the server. onCreate binds views through onLayoutReady, then asks for quota detail
 * and, unless AppHelper.couponInfo is already cached, for coupon info; a user who is not logged in
 * is sent to login instead. Every reply arrives in onResult, which dispatches on request code:
 * 5108 fills the screen, 5109 reports a quota change, 5114 reports a lock change and offers a
 * reload, and 5141 updates the coupon entry. Each checkbox's tag holds the LockStatus from the
 * last detail load. onClick reads that tag to decide whether a toggle is sent, undone, or sent on
 * to SetSecurityCodeActivity.
 */
package com.oblemex.activity.cbmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.CouponParser;
import api.LockStatus;
import api.QuotaInfo;
import api.QuotaResponse;
import api.ResultInfo;

import net.HttpResult;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.BankSpinnerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserQuotaActivity extends BaseActivity {

    public UserQuotaActivity() {
        super();
        // The page id that onClick passes to Analytics.trackEvent for the quota submit and
        // overpayment events.
        currentPageId = "APP0306";
    }

    /**
     * A checked box means "not locked": showQuotaInfo sets it to !locked and stores the LockStatus
     * in its tag.
     */
    private CheckBox bcdLockCheckBox = null;
    private CheckBox mpgLockCheckBox = null;
    private RelativeLayout securityLayout = null;
    private RelativeLayout bcdInfoLayout = null;
    private RelativeLayout mpgInfoLayout = null;

    TextView quotaText = null;
    TextView creditQuotaText = null;
    Button submitButton = null;
    Button dcbPaymentButton = null;
    Spinner availableQuotaSpinner = null;

    LinearLayout quotaLayout = null;
    LinearLayout availableQuotaLayout = null;
    LinearLayout couponLayout = null;

    WebView carrierBillingWebView = null;
    WebView overPaymentWebView = null;

    /**
     * Empty until the first quota detail arrives; the payment button does nothing while it is
     * empty or null.
     */
    private String paymentUrl = "";

    /**
     * Lock changes from this screen never carry a security code, so the securityCode key is left
     * out of the payload.
     */
    private void setLockSwitch(int switchType, boolean switchStatus) {
        sendLockSwitchRequest(switchType, switchStatus, "");
    }

    /**
     * Sends the same payload shape to the same URL as SetSecurityCodeActivity, under code 5114, so
     * both screens' replies are handled the same way.
     */
    private void sendLockSwitchRequest(int switchType, boolean switchStatus, String securityCode) {
        showProgressDialog("讀取資訊中...");

        // prepare http request data
        JSONObject jdata = new JSONObject();
        JSONObject jparam = new JSONObject();
        try {
            jdata.put("osType", "2");
            jdata.put("msisdn", AppSession.msisdn);
            jdata.put("contractId", AppSession.contractId);
            jdata.put("switchType", "" + switchType);
            // The value is the checkbox state after the tap, so "Y" means the box is now checked,
            // which showQuotaInfo maps to unlocked.
            jdata.put("switchStatus", switchStatus ? "Y" : "N");
            if (!securityCode.isEmpty()) {
                jdata.put("securityCode", securityCode);
            }
            String dataEnc = AppHelper.aesEncrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", jdata.toString());
            jparam.put("moduleName", "app");
            jparam.put("data", dataEnc);
        } catch (JSONException e) {
        }

        ApiClient.sendRequest(5114, UserQuotaActivity.this, ApiUrls.getUpdateSwitchStatusUrl(), "POST", jparam, null);
    }

    /**
     * A null or empty quota returns at once, with no dialog and no request. The reply comes back
     * under code 5109.
     */
    private void requestQuotaChange(String newQuota) {
        if (newQuota == null || newQuota.isEmpty()) {
            return;
        }

        showProgressDialog("請稍候...");

        // prepare http request data
        JSONObject jdata = new JSONObject();
        JSONObject jparam = new JSONObject();
        try {
            jdata.put("osType", "2");
            jdata.put("msisdn", AppSession.msisdn);
            jdata.put("contractId", AppSession.contractId);
            jdata.put("newQuota", newQuota);
            String dataEnc = AppHelper.aesEncrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", jdata.toString());
            jparam.put("moduleName", "app");
            jparam.put("data", dataEnc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5109, this, ApiUrls.getUpdateQuotaUrl(), "POST", jparam, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();

        // A cached AppHelper.couponInfo skips the coupon request and sets visibility straight
        // away.
        if (AppSession.isLoggedIn()) {
            requestQuotaDetail();
            if (AppHelper.couponInfo != null) {
                updateCouponVisibility();
            } else {
                requestCouponInfo();
            }
        } else {
            // Not logged in: no request is sent, and the screen keeps its layout defaults.
            openLoginWithScheme("dcbQuota");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Also reused after a lock change is confirmed, so the tags and checkboxes are rebuilt from
     * the server's view. custType is sent only with this request.
     */
    private void requestQuotaDetail() {
        // show connection progress
        showProgressDialog("請稍候...");

        // prepare http request data
        JSONObject jdata = new JSONObject();
        JSONObject jparam = new JSONObject();
        try {
            jdata.put("osType", "2");
            jdata.put("msisdn", AppSession.msisdn);
            jdata.put("contractId", AppSession.contractId);
            jdata.put("custType", AppSession.custType);
            String dataEnc = AppHelper.aesEncrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", jdata.toString());

            jparam.put("moduleName", "app");
            jparam.put("data", dataEnc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // submit query quota request
        ApiClient.sendRequest(5108, this, ApiUrls.getQuotaQuery6Url(), "POST", jparam, null);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == bcdInfoLayout.getId()) {
            try {
                Intent intent = new Intent(this, WebViewActivity.class);
                // WebViewActivity.url is a static field set before the start. If
                // AppHelper.quotaInfo is null, for example after a quota change clears it, the
                // exception is caught and nothing opens.
                WebViewActivity.url = AppHelper.quotaInfo.googleplayPaymentManualUrl;
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (viewId == mpgInfoLayout.getId()) {
            try {
                Intent intent = new Intent(this, WebViewActivity.class);
                WebViewActivity.url = AppHelper.quotaInfo.micropaymentManualUrl;
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (viewId == bcdLockCheckBox.getId()) {
            // The tag is null until the first detail load, so taps before then are ignored, even
            // though the checkbox has already toggled its own state.
            if (bcdLockCheckBox.getTag() == null || !(bcdLockCheckBox.getTag() instanceof LockStatus)) {
                return;
            }
            LockStatus status = (LockStatus) bcdLockCheckBox.getTag();
            // When the server disallows the change, the box is put back to !locked and the
            // server's message is shown; otherwise the new state is sent as switch type 1.
            if (status.changeSwitch) {
                Analytics.trackEvent(Analytics.EVENT_LOCK_BCD);
                setLockSwitch(1, bcdLockCheckBox.isChecked());
            } else {
                bcdLockCheckBox.setChecked(!status.locked);
                showAlert("提醒", status.resultMessage);
            }
        } else if (viewId == mpgLockCheckBox.getId()) {
            if (mpgLockCheckBox.getTag() == null || !(mpgLockCheckBox.getTag() instanceof LockStatus)) {
                return;
            }

            LockStatus status = (LockStatus) mpgLockCheckBox.getTag();
            if (status.changeSwitch) {
                // The second switch may first need a security code. Then the box is forced
                // unchecked and a non-cancelable dialog leads to SetSecurityCodeActivity, which
                // sends switch type 2 with the code itself.
                if (status.needSecurityCode) {
                    mpgLockCheckBox.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setMessage(status.resultMessage).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(UserQuotaActivity.this, SetSecurityCodeActivity.class);
                            startActivity(intent);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Analytics.trackEvent(Analytics.EVENT_LOCK_MPG);
                    setLockSwitch(2, mpgLockCheckBox.isChecked());
                }
            } else {
                mpgLockCheckBox.setChecked(!status.locked);
                showAlert("提醒", status.resultMessage);
            }
        } else if (viewId == securityLayout.getId()) {
            startActivity(new Intent(this, SetSecurityCodeActivity.class));
        } else if (viewId == R.id.user_quota_submit) {
            // Spinner items are the strings from availableQuotaList. A missing or empty selection
            // does nothing, and only the dialog's OK button tracks the event and sends the change.
            if (availableQuotaSpinner != null && availableQuotaSpinner.getSelectedItem() != null
                    && !((String) availableQuotaSpinner.getSelectedItem()).isEmpty()) {
                final String selectedQuota = (String) availableQuotaSpinner.getSelectedItem();
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("請確認電信帳單代收調整額度至 " + AppHelper.formatDecimal(selectedQuota) + "元\n\n提醒你，按下確認立即生效。").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.trackEvent(currentPageId, "A030601");
                        requestQuotaChange(selectedQuota);
                    }
                }).setNegativeButton(android.R.string.cancel, null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (viewId == R.id.user_quota_dcb_payment) {
            if (paymentUrl == null || paymentUrl.isEmpty()) {
                return;
            }
            Analytics.trackEvent(this.currentPageId, "AA_OVER_PAYMENT");
            AppHelper.openUrlInBrowser(this, paymentUrl);
        } else if (viewId == R.id.user_quota_coupon) {
            // Assumes AppHelper.couponInfo is set; a null or empty coupon URL means the tap is
            // ignored.
            String url = AppHelper.couponInfo.couponUrl;
            if (url == null || url.isEmpty()) {
                return;
            }
            AppHelper.openUrlInBrowser(this, AppHelper.couponInfo.couponUrl);
        }
    }

    @Override
    public void onResult(int requestCode, HttpResult result) {
        dismissProgressDialog();

        // Each branch parses the body with the parser that matches its request code; any other
        // code is ignored.
        if (requestCode == 5108) {
            QuotaInfo info = new QuotaInfo();
            info.parse(result.body);
            if (info.isSuccess()) {
                showQuotaInfo(info);
            } else {
                showReminderAlert(info.message);
            }
        } else if (requestCode == 5109) {
            QuotaResponse info = new QuotaResponse();
            info.parse(result.body);
            if (info.isSuccess()) {
                // Both outcomes use showFatalErrorDialog; on success it shows the server's
                // newQuota as formatted by AppHelper.formatDecimal.
                showFatalErrorDialog("", "你的可用額度已經調整為" + AppHelper.formatDecimal(info.newQuota) + "元");
                AppHelper.quotaInfo = null; // clear quota cache
            } else {
                showFatalErrorDialog("", info.message);
            }
        } else if (requestCode == 5114) {
            ResultInfo info = new ResultInfo();
            info.parse(result.body);
            if (info.isSuccess()) {
                // Confirming reloads quota detail, which refreshes both checkboxes and their
                // LockStatus tags.
                showConfirmDialog("提醒", info.resultMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestQuotaDetail();
                    }
                });
                // Follows the second checkbox's current state whichever switch was changed, for
                // example hidden right after that box is unchecked.
                securityLayout.setVisibility(mpgLockCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            } else {
                showFatalErrorDialog("提醒", info.message);
            }
        } else if (requestCode == 5141) {
            CouponParser info = new CouponParser();
            info.parse(result.body);
            // Visibility is read from the cached AppHelper.couponInfo, not from this parsed reply;
            // a failed or empty reply leaves the coupon entry as it was.
            if (info.isSuccess() && info.showCoupon) {
                updateCouponVisibility();
            }
        }
    }

    /**
     * Assumes dcbQuota and mpgQuota are both present in a successful reply.
     */
    private void showQuotaInfo(QuotaInfo info) {
        if (info == null) {
            return;
        }

        LockStatus bcd = info.dcbQuota;
        LockStatus mpg = info.mpgQuota;

        // lock status area
        bcdLockCheckBox.setChecked(!bcd.locked);
        bcdLockCheckBox.setTag(bcd);
        if (bcd.showSwitch) {
            bcdLockCheckBox.setVisibility(View.VISIBLE);
        } else {
            bcdLockCheckBox.setVisibility(View.GONE);
        }
        mpgLockCheckBox.setChecked(!mpg.locked);
        mpgLockCheckBox.setTag(mpg);
        if (mpg.showSwitch) {
            mpgLockCheckBox.setVisibility(View.VISIBLE);
            // The security-code entry is only shown here, never hidden. Example: showSwitch,
            // changeSwitch and unlocked → box checked and entry shown; locked → box unchecked and
            // the entry keeps its earlier visibility.
            if (mpg.changeSwitch && !mpg.locked) {
                securityLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mpgLockCheckBox.setVisibility(View.GONE);
        }

        // quota area
        if (info.canAdjust) {
            quotaLayout.setVisibility(View.VISIBLE);
        } else {
            quotaLayout.setVisibility(View.GONE);
        }
        // Both amounts are shown as "$", the formatted number, then "元".
        creditQuotaText.setText("$" + AppHelper.formatDecimal(info.remaining) + "元");
        quotaText.setText("$" + AppHelper.formatDecimal(info.userQuota) + "元");

        // web area
        carrierBillingWebView.loadDataWithBaseURL(null, info.carrierBillingNotice, "text/html", "UTF-8", null);
        overPaymentWebView.loadDataWithBaseURL(null, info.overPaymentNotice, "text/html", "UTF-8", null);

        // available quota area
        if (info.availableQuotaList != null && info.availableQuotaList.size() > 0) {
            availableQuotaLayout.setVisibility(View.VISIBLE);
            BankSpinnerAdapter bankSpinnerAdapter = new BankSpinnerAdapter(this, info.availableQuotaList);
            availableQuotaSpinner.setAdapter(bankSpinnerAdapter);
        } else {
            availableQuotaLayout.setVisibility(View.GONE);
        }

        // Copied as received, so a missing URL leaves it null, which onClick also treats as "no
        // payment link".
        paymentUrl = info.dcbPaymentUrl;
    }

    /**
     * The reply comes back under code 5141 and is handled only when it succeeds and asks for the
     * coupon to be shown.
     */
    private void requestCouponInfo() {
        showProgressDialog("請稍候...");

        // prepare http request data
        JSONObject jdata = new JSONObject();
        JSONObject jparam = new JSONObject();
        try {
            jdata.put("osType", "2");
            jdata.put("msisdn", AppSession.msisdn);
            jdata.put("contractId", AppSession.contractId);
            String dataEnc = AppHelper.aesEncrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", jdata.toString());

            jparam.put("moduleName", "app");
            jparam.put("data", dataEnc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // submit coupon query request
        ApiClient.sendRequest(5141, this, ApiUrls.getCouponQuotaUrl(), "POST", jparam, null);
    }

    /**
     * Does nothing while nothing is cached, leaving the coupon entry at its layout default.
     */
    private void updateCouponVisibility() {
        CouponParser info = AppHelper.couponInfo;
        if (info == null) {
            return;
        }

        couponLayout.setVisibility(info.showCoupon ? View.VISIBLE : View.GONE);
    }

    /**
     * Every clickable view routes to this activity's onClick, which tells them apart by view id.
     */
    @Override
    public void onLayoutReady() {
        setContentLayout(R.layout.activity_user_quota);
        bcdLockCheckBox = (CheckBox) findViewById(R.id.check_lock_bcd);
        bcdLockCheckBox.setOnClickListener(this);
        mpgLockCheckBox = (CheckBox) findViewById(R.id.check_lock_mpg);
        mpgLockCheckBox.setOnClickListener(this);
        securityLayout = (RelativeLayout) findViewById(R.id.check_lock_security_layout);
        securityLayout.setOnClickListener(this);
        bcdInfoLayout = (RelativeLayout) findViewById(R.id.check_lock_bcd_info);
        bcdInfoLayout.setOnClickListener(this);
        mpgInfoLayout = (RelativeLayout) findViewById(R.id.check_lock_mpg_info);
        mpgInfoLayout.setOnClickListener(this);

        quotaLayout = (LinearLayout) findViewById(R.id.user_quota_linearLayout);
        quotaText = (TextView) findViewById(R.id.user_quota_quota);
        creditQuotaText = (TextView) findViewById(R.id.user_quota_creditQuota);
        submitButton = (Button) findViewById(R.id.user_quota_submit);
        submitButton.setOnClickListener(this);
        dcbPaymentButton = (Button) findViewById(R.id.user_quota_dcb_payment);
        dcbPaymentButton.setOnClickListener(this);
        availableQuotaSpinner = (Spinner) findViewById(R.id.user_quota_availableQuota);
        availableQuotaLayout = (LinearLayout) findViewById(R.id.user_quota_availableQuota_linearlayout);

        couponLayout = (LinearLayout) findViewById(R.id.user_quota_coupon);
        couponLayout.setOnClickListener(this);

        carrierBillingWebView = (WebView) findViewById(R.id.user_quota_carrier_billing);
        // A color of 0 is fully transparent, so the screen's own background shows behind the
        // notice HTML.
        carrierBillingWebView.setBackgroundColor(0);
        overPaymentWebView = (WebView) findViewById(R.id.user_quota_over_payment);
        overPaymentWebView.setBackgroundColor(0);
    }
}
