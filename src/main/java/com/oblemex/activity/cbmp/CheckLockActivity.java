package com.oblemex.activity.cbmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.api.model.ApiClient;
import app.api.model.LockStatusResponse;
import app.api.model.SwitchStatus;
import app.api.model.SwitchUpdateResponse;
import app.api.net.ApiResponse;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppSession;
import com.oblemex.tstarcs.utils.CommonUtils;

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
        this.pageCode = "APP0308";
        this.bcdCheckBox = null;
        this.mpgCheckBox = null;
        this.securityLayout = null;
        this.bcdInfoLayout = null;
        this.mpgInfoLayout = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(true);
        this.tracker.sendScreen("電信代收_服務開關管理頁");
        initViews();
        if (AppSession.isLoggedIn()) {
            fetchLockStatus();
        }
    }

    @Override
    public void initViews() {
        this.container = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_check_lock, null);
        setContainerView(this.container);
        this.bcdCheckBox = (CheckBox) findViewById(R.id.check_lock_bcd);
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
    public void onResponse(int action, ApiResponse response) {
        super.onResponse(action, response);
        dismissProgress();
        LockStatusResponse cachedLockStatus;
        // 5113: switch status, 5114: switch update
        if (action == 5113) {
            cachedLockStatus = new LockStatusResponse();
            cachedLockStatus.parse(response.body);
            if (cachedLockStatus.isSuccess()) {
                bindLockStatus(cachedLockStatus);
            } else {
                showAlert("提醒", cachedLockStatus.errorMessage);
            }
        } else if (action == 5114) {
            SwitchUpdateResponse secResp = new SwitchUpdateResponse();
            secResp.parse(response.body);
            if (secResp.isSuccess()) {
                showAlertWithCallback("提醒", secResp.message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CheckLockActivity.this.fetchLockStatus();
                    }
                });
                this.securityLayout.setVisibility(this.mpgCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                return;
            }
            showErrorAlert("提醒", secResp.errorMessage);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == this.bcdInfoLayout.getId()) {
            try {
                intent = new Intent(this, WebViewActivity.class);
                WebViewActivity.url = CommonUtils.resolveUrl(CommonUtils.settings.bcdInfoUrl);
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (id == this.mpgInfoLayout.getId()) {
            try {
                intent = new Intent(this, WebViewActivity.class);
                WebViewActivity.url = CommonUtils.resolveUrl(CommonUtils.settings.mpgInfoUrl);
                startActivity(intent);
            } catch (Exception e2) {
            }
        } else if (id == this.bcdCheckBox.getId()) {
            SwitchStatus lockStatus;
            if (!(this.bcdCheckBox.getTag() == null || !(this.bcdCheckBox.getTag() instanceof SwitchStatus))) {
                lockStatus = (SwitchStatus) this.bcdCheckBox.getTag();
                if (lockStatus.changeable) {
                    this.tracker.sendEvent("電信帳單代收服務開關管理", "Google Play狀態", !this.bcdCheckBox.isChecked() ? "OFF" : "ON");
                    Analytics.logAction(Analytics.CHECK_LOCK_GOOGLE_PLAY);
                    updateSwitch(1, this.bcdCheckBox.isChecked());
                    return;
                }
                // the switch can't be changed: restore its state and explain why
                this.bcdCheckBox.setChecked(!lockStatus.locked);
                showAlert("提醒", lockStatus.message);
            }
        } else if (id == this.mpgCheckBox.getId()) {
            SwitchStatus lockStatus2;
            if (!(this.mpgCheckBox.getTag() == null || !(this.mpgCheckBox.getTag() instanceof SwitchStatus))) {
                lockStatus2 = (SwitchStatus) this.mpgCheckBox.getTag();
                if (lockStatus2.changeable) {
                    if (lockStatus2.needSecurityCode) {
                        this.mpgCheckBox.setChecked(false);
                        new AlertDialog.Builder(this).setCancelable(false).setMessage(lockStatus2.message).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(CheckLockActivity.this, SetSecurityCodeActivity.class);
                                CheckLockActivity.this.startActivity(intent);
                            }
                        }).create().show();
                        return;
                    }
                    this.tracker.sendEvent("電信帳單代收服務開關管理", "小額付款狀態", !this.mpgCheckBox.isChecked() ? "OFF" : "ON");
                    Analytics.logAction(Analytics.CHECK_LOCK_MICRO_PAYMENT);
                    updateSwitch(2, this.mpgCheckBox.isChecked());
                    return;
                }
                this.mpgCheckBox.setChecked(!lockStatus2.locked);
                showAlert("提醒", lockStatus2.message);
            }
        } else if (id == this.securityLayout.getId()) {
            startActivity(new Intent(this, SetSecurityCodeActivity.class));
        }
    }

    private void fetchLockStatus() {
        showProgress("讀取資訊中...");
        JSONObject param = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            param.put("osType", "2");
            param.put("msisdn", AppSession.msisdn);
            param.put("contractId", AppSession.contractId);
            String data = CommonUtils.encrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.request(5113, this, ApiUrls.lockStatusUrl(), "POST", json, null);
    }

    private void updateSwitch(int switchId, boolean isEnable) {
        updateSwitchWithCode(switchId, isEnable, "");
    }

    private void updateSwitchWithCode(int type, boolean isEnable, String passWord) {
        showProgress("讀取資訊中...");
        JSONObject param = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            param.put("osType", "2");
            param.put("msisdn", AppSession.msisdn);
            param.put("contractId", AppSession.contractId);
            param.put("switchType", "" + type);
            param.put("switchStatus", isEnable ? "Y" : "N");
            if (!passWord.isEmpty()) {
                param.put("securityCode", passWord);
            }
            String data = CommonUtils.encrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.request(5114, this, ApiUrls.updateLockSwitchUrl(), "POST", json, null);
    }

    private void bindLockStatus(LockStatusResponse lockStatus) {
        if (lockStatus != null) {
            SwitchStatus bcdStatus = lockStatus.bcdSwitch;
            SwitchStatus mpgStatus = lockStatus.mpgSwitch;
            this.bcdCheckBox.setChecked(!bcdStatus.locked);
            this.bcdCheckBox.setTag(bcdStatus);
            if (bcdStatus.visible) {
                this.bcdCheckBox.setVisibility(View.VISIBLE);
            } else {
                this.bcdCheckBox.setVisibility(View.GONE);
            }
            this.mpgCheckBox.setChecked(!mpgStatus.locked);
            this.mpgCheckBox.setTag(mpgStatus);
            if (mpgStatus.visible) {
                this.mpgCheckBox.setVisibility(View.VISIBLE);
                if (mpgStatus.changeable && !mpgStatus.locked) {
                    this.securityLayout.setVisibility(View.VISIBLE);
                }
            } else {
                this.mpgCheckBox.setVisibility(View.GONE);
            }
        }
    }
}
