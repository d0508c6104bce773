package com.oblemex.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.model.ApiClient;
import app.api.model.AppliedService;
import app.api.model.CancelVasResponse;
import app.api.model.ServiceContent;
import app.api.model.SvcGroup;
import app.api.model.VasGroupResponse;
import app.api.net.ApiResponse;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppSession;
import com.oblemex.tstarcs.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VasActivity extends BaseActivity implements View.OnClickListener {
    private TextView subtitleView;
    private LinearLayout groupListLayout;
    private LinearLayout appliedLayout;
    private LinearLayout appliedListLayout;

    public VasActivity() {
        pageCode = "AP_VAS";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_vas);
        if (AppSession.isLoggedIn()) {
            initViews();
            // reuse an already loaded group list if there is one
            VasGroupResponse pass = CommonUtils.cachedVasGroups;
            if (pass == null) {
                fetchVasList();
                return;
            }
            showVasList(pass);
            return;
        }
        redirectToLogin("vas");
    }

    @Override
    public void initViews() {
        this.subtitleView = (TextView) findViewById(R.id.ott_subtitle);
        this.groupListLayout = (LinearLayout) findViewById(R.id.svc_group_list);
        this.appliedLayout = (LinearLayout) findViewById(R.id.add_value_service_applied_layout);
        this.appliedListLayout = (LinearLayout) findViewById(R.id.add_value_service_applied_list);
    }

    @Override
    public void onResponse(int action, ApiResponse response) {
        super.onResponse(action, response);
        dismissProgress();
        // 5140: cancel service, 5153: service group list
        if (action == 5140) {
            CancelVasResponse cancelInfo = new CancelVasResponse();
            cancelInfo.parse(response.body);
            if (cancelInfo.isSuccess()) {
                new AlertDialog.Builder(this).setMessage(cancelInfo.message).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VasActivity.this.fetchVasList();
                    }
                }).setCancelable(false).create().show();
            } else {
                showAlert("提醒", cancelInfo.errorMessage);
            }
        } else if (action == 5153) {
            VasGroupResponse pass = new VasGroupResponse();
            pass.parse(response.body);
            if (pass.isSuccess()) {
                showVasList(pass);
            }
        }
    }

    private void fetchVasList() {
        showProgress("讀取資訊中...");
        JSONObject param = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            param.put("msisdn", AppSession.msisdn);
            param.put("osType", "2");
            param.put("contractId", AppSession.contractId);
            param.put("isU25", AppSession.isU25 ? "Y" : "N");
            param.put("vipDegree", AppSession.vipDegree);
            // the request parameters are sent encrypted in the "data" field
            String data = CommonUtils.encrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.request(5153, this, ApiUrls.vasGroupListUrl(), "POST", json, null);
    }

    private void showVasList(VasGroupResponse groupResp) {
        if (groupResp == null) {
            return;
        }
        SvcGroup svcGroup;
        this.subtitleView.setText(groupResp.subtitle);
        if (groupResp.groups.size() > 0) {
            this.groupListLayout.removeAllViews();
        }
        for (int i = 0; i < groupResp.groups.size(); i++) {
            svcGroup = groupResp.groups.get(i);
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_ott_group, null, true);
            ((TextView) view.findViewById(R.id.ott_group_name)).setText(svcGroup.name);
            ((TextView) view.findViewById(R.id.ott_group_intro)).setText(svcGroup.intro);
            ((AsyncImageView) view.findViewById(R.id.ott_group_icon)).loadImage(svcGroup.iconUrl, CommonUtils.dpToPx(this, 50.0f), CommonUtils.dpToPx(this, 50.0f));
            ImageView landingIcon = (ImageView) view.findViewById(R.id.ott_group_landing_page);
            if (svcGroup.landingPageUrl.isEmpty()) {
                landingIcon.setVisibility(4);
            }
            final SvcGroup svcGroup2 = svcGroup;
            landingIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Analytics.logEvent(VasActivity.this.pageCode, "AA_VAS_LANDING_" + svcGroup2.id);
                    SvcGroupLandingPageActivity.title = svcGroup2.name;
                    WebViewActivity.url = svcGroup2.landingPageUrl;
                    VasActivity.this.startActivity(new Intent(VasActivity.this, SvcGroupLandingPageActivity.class));
                }
            });
            View.OnClickListener wantClickListener;
            if (svcGroup.applyItems.size() > 0) {
				final SvcGroup svcGroup3 = svcGroup;
                wantClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.pageCode, "AA_VAS_WANT_" + svcGroup3.id);
                        SvcGroupApplyActivity.groupName = svcGroup3.name;
                        SvcGroupApplyActivity.applyItems = svcGroup3.applyItems;
                        VasActivity.this.startActivity(new Intent(VasActivity.this, SvcGroupApplyActivity.class));
                    }
                };
            } else {
                landingIcon.setVisibility(8);
				final SvcGroup urlGroup = svcGroup;
                wantClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.pageCode, "AA_VAS_WANT_" + urlGroup.id);
                        CommonUtils.openUrl(VasActivity.this, urlGroup.landingPageUrl, true);
                    }
                };
            }
            view.findViewById(R.id.ott_group_apply).setOnClickListener(wantClickListener);
            View noticeBtn = view.findViewById(R.id.ott_group_notice);
            if (svcGroup.notice.isEmpty()) {
                noticeBtn.setVisibility(8);
            } else {
                final SvcGroup svcGroup4 = svcGroup;
                noticeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.pageCode, "AA_VAS_NOTICE_" + svcGroup4.id);
                        VasActivity.this.showNoticeDialog("注意事項", "確認", svcGroup4.notice, null);
                    }
                });
            }
            this.groupListLayout.addView(view);
        }
        AppliedService applied;
        if (groupResp.appliedServices.size() > 0) {
            this.appliedListLayout.removeAllViews();
            this.appliedLayout.setVisibility(0);
        }
        for (int j = 0; j < groupResp.appliedServices.size(); j++) {
            applied = groupResp.appliedServices.get(j);
            LinearLayout appliedView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_add_value_service, null, true);
            LinearLayout contentLayout = (LinearLayout) appliedView.findViewById(R.id.add_value_service_content_layout);
            ((TextView) appliedView.findViewById(R.id.add_value_service_title)).setText(applied.svcName);
            ((AsyncImageView) appliedView.findViewById(R.id.add_value_service_icon)).loadImage(applied.iconUrl, CommonUtils.dpToPx(this, 40.0f), CommonUtils.dpToPx(this, 40.0f));
            for (int k = 0; k < applied.contents.size(); k++) {
                ServiceContent appliedContent = applied.contents.get(k);
                LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_add_value_service_content, null, true);
                ((TextView) contentView.findViewById(R.id.add_value_service_content_text)).setText(Html.fromHtml(appliedContent.text));
                ((TextView) contentView.findViewById(R.id.add_value_service_content_desc)).setText(Html.fromHtml(appliedContent.desc));
                contentLayout.addView(contentView);
                if (k < applied.contents.size() - 1) {
                    addDivider(contentLayout);
                }
            }
            if (applied.cancelable) {
                addDivider(contentLayout);
                View addCancelBtn = appliedView.findViewById(R.id.add_value_service_cancel);
                addCancelBtn.setVisibility(0);
                final AppliedService finalApplied = applied;
                addCancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.pageCode, "AA_VAS_CL_" + finalApplied.trackingCode);
                        VasActivity.this.tracker.sendEvent("資料送出", "submit", "影音服務_取消影音加值服務");
                        String str = "";
                        VasActivity vasActivity2 = VasActivity.this;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("");
                        stringBuilder.append(finalApplied.cancelMessage);
						final AppliedService finalApplied2 = finalApplied;
                        vasActivity2.showConfirm(str, stringBuilder.toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.logEvent(VasActivity.this.pageCode, "AA_VAS_CL_SBM_" + finalApplied2.trackingCode);
                                // without a cancel page the cancellation is requested directly
                                if (finalApplied2.cancelUrl.isEmpty()) {
                                    VasActivity.this.submitCancelService(finalApplied2);
                                } else if (!finalApplied2.cancelUrl.isEmpty()) {
                                    CommonUtils.openUrl(VasActivity.this, finalApplied2.cancelUrl, true);
                                }
                            }
                        }, null);
                    }
                });
            }
            this.appliedListLayout.addView(appliedView);
        }
    }

    private void addDivider(LinearLayout contentLayout) {
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, CommonUtils.dpToPx(this, 1.0f));
        lineParams.setMargins(CommonUtils.dpToPx(this, 20.0f), 0, CommonUtils.dpToPx(this, 20.0f), 0);
        View divider = new View(this);
        divider.setLayoutParams(lineParams);
        divider.setBackgroundColor(-2894893);
        contentLayout.addView(divider);
    }

    private void submitCancelService(AppliedService appliedService) {
        if (appliedService == null) {
            return;
        }
        showProgress("讀取資訊中...");
        JSONObject param = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            param.put("msisdn", AppSession.msisdn);
            param.put("osType", "2");
            param.put("contractId", AppSession.contractId);
            param.put("birthday", AppSession.birthday);
            param.put("projectCode", AppSession.projectCode);
            param.put("svcId", appliedService.svcId);
            param.put("svcName", appliedService.svcName);
            String data = CommonUtils.encrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.request(5140, this, ApiUrls.cancelVasUrl(), "POST", json, null);
    }
}
