/*
 * Shows and changes two payment lock switches, one behind the bcd check box and one behind the mpg
 * check box, for the logged-in user. fetchLockStatus requests their status (action 5113), and
 * bindLockStatus checks each box when its switch is not locked and stores the LockStatus as the
 * box's tag. onClick reads that tag to decide whether a change is sent (action 5114), undone with
 * a message, or, for mpg when a security code is needed, redirected to SetSecurityCodeActivity. A
 * successful update shows a confirm dialog that reloads the status. The info rows open
 * WebViewActivity with manual URLs taken from AppHelper.quotaInfo.
 */
package com.oblemex.activity.cbmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import api.ApiClient;
import api.LockStatus;
import api.QuotaInfo;
import api.ResultInfo;
import net.HttpResult;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLockActivity extends BaseActivity {
    private ViewGroup container;
    private CheckBox bcdCheckBox;
    private CheckBox mpgCheckBox;
    private RelativeLayout securityLayout;
    private RelativeLayout bcdInfoLayout;
    private RelativeLayout mpgInfoLayout;

    public CheckLockActivity() {
        // currentPageId is the page id used for this screen.
        this.currentPageId = "APP0308";
        this.bcdCheckBox = null;
        this.mpgCheckBox = null;
        this.securityLayout = null;
        this.bcdInfoLayout = null;
        this.mpgInfoLayout = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built before the login check, so the views exist even when logged out;
        // then no status is loaded and the boxes have no tag, so their clicks do nothing.
        onLayoutReady();
        if (AppSession.isLoggedIn()) {
            fetchLockStatus();
        }
    }

    @Override
    public void onLayoutReady() {
        // The layout is inflated without a parent and handed to setContainerView; the findViewById
        // calls below depend on that having happened first.
        this.container = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_check_lock, null);
        setContainerView(this.container);
        this.bcdCheckBox = (CheckBox) findViewById(R.id.check_lock_bcd);
        // All five views share one onClick, which dispatches by view id.
        this.bcdCheckBox.setOnClickListener(this);
        this.mpgCheckBox = (CheckBox) findViewById(R.id.check_lock_mpg);
        this.mpgCheckBox.setOnClickListener(this);
        this.securityLayout = (RelativeLayout) findViewById(R.id.check_lock_security_layout);
        this.securityLayout.setOnClickListener(this);
        this.bcdInfoLayout = (RelativeLayout) findViewById(R.id.check_lock_bcd_info);
        this.bcdInfoLayout.setOnClickListener(this);
        this.mpgInfoLayout = (RelativeLayout) findViewById(R.id.check_lock_mpg_info);
        this.mpgInfoLayout.setOnClickListener(this);
    }

    @Override
    public void onResult(int action, HttpResult response) {
        super.onResult(action, response);
        dismissProgressDialog();
        QuotaInfo cachedLockStatus;
        // 5113: switch status, 5114: switch update
        if (action == 5113) {
            cachedLockStatus = new QuotaInfo();
            cachedLockStatus.parse(response.body);
            if (cachedLockStatus.isSuccess()) {
                // A failed status reply leaves the boxes and their tags unchanged and shows the
                // error message.
                bindLockStatus(cachedLockStatus);
            } else {
                showAlert("提醒", cachedLockStatus.errorMessage);
            }
        } else if (action == 5114) {
            ResultInfo secResp = new ResultInfo();
            secResp.parse(response.body);
            if (secResp.isSuccess()) {
                // The status is reloaded only after the user confirms. Until then the
                // security-code row follows the mpg box's current checked state.
                showConfirmDialog("提醒", secResp.resultMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CheckLockActivity.this.fetchLockStatus();
                    }
                });
                this.securityLayout.setVisibility(this.mpgCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                return;
            }
            showAlert("提醒", secResp.errorMessage);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        // Any exception here, such as one caused by AppHelper.quotaInfo being null, is swallowed
        // and the user stays on this screen with no message.
        if (id == this.bcdInfoLayout.getId()) {
            try {
                intent = new Intent(this, WebViewActivity.class);
                WebViewActivity.url = AppHelper.quotaInfo.googleplayPaymentManualUrl;
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (id == this.mpgInfoLayout.getId()) {
            try {
                intent = new Intent(this, WebViewActivity.class);
                WebViewActivity.url = AppHelper.quotaInfo.micropaymentManualUrl;
                startActivity(intent);
            } catch (Exception e2) {
            }
        } else if (id == this.bcdCheckBox.getId()) {
            LockStatus lockStatus;
            // Clicks are ignored until bindLockStatus has stored a LockStatus tag. By the time
            // onClick runs the box has already toggled, so isChecked is the new state, and checked
            // means unlocked.
            if (!(this.bcdCheckBox.getTag() == null || !(this.bcdCheckBox.getTag() instanceof LockStatus))) {
                lockStatus = (LockStatus) this.bcdCheckBox.getTag();
                if (lockStatus.changeSwitch) {
                    Analytics.trackEvent(Analytics.EVENT_LOCK_BCD);
                    updateSwitch(1, this.bcdCheckBox.isChecked());
                    return;
                }
                // the switch can't be changed: restore its state and explain why
                this.bcdCheckBox.setChecked(!lockStatus.locked);
                showAlert("提醒", lockStatus.resultMessage);
            }
        } else if (id == this.mpgCheckBox.getId()) {
            LockStatus lockStatus;
            if (!(this.mpgCheckBox.getTag() == null || !(this.mpgCheckBox.getTag() instanceof LockStatus))) {
                lockStatus = (LockStatus) this.mpgCheckBox.getTag();
                if (lockStatus.changeSwitch) {
                    // A switch that needs a security code is unchecked again, and OK leads to
                    // SetSecurityCodeActivity; no update is sent.
                    if (lockStatus.needSecurityCode) {
                        this.mpgCheckBox.setChecked(false);
                        new AlertDialog.Builder(this).setCancelable(false).setMessage(lockStatus.resultMessage).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(CheckLockActivity.this, SetSecurityCodeActivity.class);
                                CheckLockActivity.this.startActivity(intent);
                            }
                        }).create().show();
                        return;
                    }
                    Analytics.trackEvent(Analytics.EVENT_LOCK_MPG);
                    updateSwitch(2, this.mpgCheckBox.isChecked());
                    return;
                }
                // The same revert-and-explain step as for the bcd box.
                this.mpgCheckBox.setChecked(!lockStatus.locked);
                showAlert("提醒", lockStatus.resultMessage);
            }
        } else if (id == this.securityLayout.getId()) {
            // The security row always opens the security-code screen, without checking any tag.
            startActivity(new Intent(this, SetSecurityCodeActivity.class));
        }
    }

    private void fetchLockStatus() {
        showProgressDialog("讀取資訊中...");
        JSONObject param = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            param.put("osType", "2");
            param.put("msisdn", AppSession.msisdn);
            param.put("contractId", AppSession.contractId);
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.sendRequest(5113, this, ApiUrls.getQuotaQuery6Url(), "POST", json, null);
    }

    /**
     * onClick passes 1 for the bcd box and 2 for the mpg box; the empty code means no securityCode
     * field is sent.
     */
    private void updateSwitch(int switchId, boolean isEnable) {
        updateSwitchWithCode(switchId, isEnable, "");
    }

    private void updateSwitchWithCode(int type, boolean isEnable, String passWord) {
        showProgressDialog("讀取資訊中...");
        JSONObject param = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            param.put("osType", "2");
            param.put("msisdn", AppSession.msisdn);
            param.put("contractId", AppSession.contractId);
            // The type is sent as a string, e.g. 2 becomes "2", and the checked state as "Y" or
            // "N".
            param.put("switchType", "" + type);
            param.put("switchStatus", isEnable ? "Y" : "N");
            // securityCode is added only when a non-empty code is given.
            if (!passWord.isEmpty()) {
                param.put("securityCode", passWord);
            }
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.sendRequest(5114, this, ApiUrls.getUpdateSwitchStatusUrl(), "POST", json, null);
    }

    /**
     * A null status changes nothing. dcbQuota drives the bcd box and mpgQuota drives the mpg box,
     * and each box keeps its status as a tag for onClick.
     */
    private void bindLockStatus(QuotaInfo lockStatus) {
        if (lockStatus != null) {
            LockStatus bcdStatus = lockStatus.dcbQuota;
            LockStatus mpgStatus = lockStatus.mpgQuota;
            this.bcdCheckBox.setChecked(!bcdStatus.locked);
            this.bcdCheckBox.setTag(bcdStatus);
            if (bcdStatus.showSwitch) {
                this.bcdCheckBox.setVisibility(View.VISIBLE);
            } else {
                this.bcdCheckBox.setVisibility(View.GONE);
            }
            this.mpgCheckBox.setChecked(!mpgStatus.locked);
            this.mpgCheckBox.setTag(mpgStatus);
            if (mpgStatus.showSwitch) {
                this.mpgCheckBox.setVisibility(View.VISIBLE);
                // The security-code row is shown only when the mpg switch is visible, changeable
                // and unlocked. Nothing here hides it, so it stays shown until a successful update
                // changes it in onResult.
                if (mpgStatus.changeSwitch && !mpgStatus.locked) {
                    this.securityLayout.setVisibility(View.VISIBLE);
                }
            } else {
                this.mpgCheckBox.setVisibility(View.GONE);
            }
        }
    }
}
