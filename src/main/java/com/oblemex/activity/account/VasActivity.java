/*
 * Shows the logged-in user's value-added service groups and the services already applied for, and
 * lets the user open a group's landing page, start applying, read its notice, or cancel an applied
 * service. onCreate either renders the response already held in AppHelper.vasApplied or requests
 * the list with action 5153. onResult sends a list reply to showVasList, and sends a cancel reply
 * (action 5140) to a dialog whose OK button fetches the list again. Both requests build a plain
 * JSON parameter object, encrypt its text with AppHelper.aesEncrypt, and send that under "data"
 * next to "moduleName". A user who is not logged in is sent to login with the "vas" scheme
 * instead.
 */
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

import api.ApiClient;
import api.LabelValue;
import api.ResultMessageParser2;
import api.ServiceGroup;
import api.ValueAddedService;
import api.VasAppliedResponse;
import net.HttpResult;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppSession;
import app.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VasActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the subtitle text that comes with the group list response.
     */
    private TextView subtitleView;
    /**
     * Holds one inflated item_ott_group row per service group.
     */
    private LinearLayout groupListLayout;
    /**
     * Wraps the applied-services section, which is hidden when there is nothing applied.
     */
    private LinearLayout appliedLayout;
    private LinearLayout appliedListLayout;

    /**
     * currentPageId is the page id that every click handler below passes to Analytics.logEvent.
     */
    public VasActivity() {
        currentPageId = "AP_VAS";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before initViews, because findViewById searches it.
        setContentLayout(R.layout.activity_vas);
        if (AppSession.isLoggedIn()) {
            initViews();
            // reuse an already loaded group list if there is one
            VasAppliedResponse pass = AppHelper.vasApplied;
            // A cached response is rendered as it is, with no refresh; only when none exists is a
            // request sent, and its reply is rendered later through onResult.
            if (pass == null) {
                fetchVasList();
                return;
            }
            showVasList(pass);
            return;
        }
        // When logged out, initViews is skipped and no request is sent.
        openLoginWithScheme("vas");
    }

    public void initViews() {
        this.subtitleView = (TextView) findViewById(R.id.ott_subtitle);
        this.groupListLayout = (LinearLayout) findViewById(R.id.svc_group_list);
        this.appliedLayout = (LinearLayout) findViewById(R.id.add_value_service_applied_layout);
        this.appliedListLayout = (LinearLayout) findViewById(R.id.add_value_service_applied_list);
    }

    @Override
    public void onResult(int action, HttpResult response) {
        super.onResult(action, response);
        // Both requests show the same progress dialog, so it is closed before branching on the
        // action.
        dismissProgressDialog();
        // 5140: cancel service, 5153: service group list
        if (action == 5140) {
            ResultMessageParser2 cancelInfo = new ResultMessageParser2();
            cancelInfo.parse(response.body);
            if (cancelInfo.isSuccess()) {
                // The dialog cannot be cancelled, so the list is reloaded only through OK; the
                // reload rebuilds the applied list and the cancelled service's row changes with
                // it.
                new AlertDialog.Builder(this).setMessage(cancelInfo.resultMessage).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VasActivity.this.fetchVasList();
                    }
                }).setCancelable(false).create().show();
            } else {
                showAlert("提醒", cancelInfo.errorMessage);
            }
        } else if (action == 5153) {
            VasAppliedResponse pass = new VasAppliedResponse();
            pass.parse(response.body);
            // A failed list reply shows nothing, and the views already on screen stay as they
            // were.
            if (pass.isSuccess()) {
                showVasList(pass);
            }
        }
    }

    private void fetchVasList() {
        showProgressDialog("讀取資訊中...");
        // param holds the plain fields; json is the envelope that is actually sent.
        JSONObject param = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            param.put("msisdn", AppSession.msisdn);
            param.put("osType", "2");
            param.put("contractId", AppSession.contractId);
            // The boolean is sent as "Y" or "N".
            param.put("isU25", AppSession.isU25 ? "Y" : "N");
            param.put("vipDegree", AppSession.vipDegree);
            // the request parameters are sent encrypted in the "data" field
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        // The activity is passed as the callback, so the reply comes back through onResult with
        // action 5153.
        ApiClient.sendRequest(5153, this, ApiUrls.getOttSvc6Url(), "POST", json, null);
    }

    /**
     * Rebuilds both lists from the response: one row per service group, then one card per applied
     * service with its content rows and an optional cancel button.
     */
    private void showVasList(VasAppliedResponse groupResp) {
        if (groupResp == null) {
            return;
        }
        this.subtitleView.setText(groupResp.subtitle);
        // The group list is cleared only when the new list has rows, so an empty group list leaves
        // the previous rows in place.
        if (groupResp.svcGroupList.size() > 0) {
            this.groupListLayout.removeAllViews();
        }
        for (int i = 0; i < groupResp.svcGroupList.size(); i++) {
            final ServiceGroup svcGroup = (ServiceGroup) groupResp.svcGroupList.get(i);
            // Each row is inflated without a parent and attached only at the end of the iteration.
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_ott_group, null, true);
            ((TextView) view.findViewById(R.id.ott_group_name)).setText(svcGroup.groupName);
            ((TextView) view.findViewById(R.id.ott_group_intro)).setText(svcGroup.intro);
            ((AsyncImageView) view.findViewById(R.id.ott_group_icon)).loadUrl(svcGroup.iconUrl, AppHelper.dpToPx(this, 50.0f), AppHelper.dpToPx(this, 50.0f));
            ImageView landingIcon = (ImageView) view.findViewById(R.id.ott_group_landing_page);
            // With no landing page the icon becomes INVISIBLE, so it still takes up space, and its
            // click listener is still attached below.
            if (svcGroup.landingPage.isEmpty()) {
                landingIcon.setVisibility(View.INVISIBLE);
            }
            // The title and URL are handed over through static fields of the two activity classes,
            // not Intent extras, so they must be set before startActivity.
            landingIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Analytics.logEvent(VasActivity.this.currentPageId, "AA_VAS_LANDING_" + svcGroup.group);
                    SvcGroupLandingPageActivity.pageTitle = svcGroup.groupName;
                    WebViewActivity.url = svcGroup.landingPage;
                    VasActivity.this.startActivity(new Intent(VasActivity.this, SvcGroupLandingPageActivity.class));
                }
            });
            View.OnClickListener wantClickListener;
            // A group that has services opens SvcGroupApplyActivity with its service list. A group
            // without services removes the landing icon completely (GONE), and its apply button
            // opens landingPage through AppHelper.openUrl instead.
            if (svcGroup.svcList.size() > 0) {
                wantClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.currentPageId, "AA_VAS_WANT_" + svcGroup.group);
                        SvcGroupApplyActivity.serviceGroupName = svcGroup.groupName;
                        SvcGroupApplyActivity.pendingServices = svcGroup.svcList;
                        VasActivity.this.startActivity(new Intent(VasActivity.this, SvcGroupApplyActivity.class));
                    }
                };
            } else {
                landingIcon.setVisibility(View.GONE);
                wantClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.currentPageId, "AA_VAS_WANT_" + svcGroup.group);
                        AppHelper.openUrl(VasActivity.this, svcGroup.landingPage, true);
                    }
                };
            }
            view.findViewById(R.id.ott_group_apply).setOnClickListener(wantClickListener);
            View noticeBtn = view.findViewById(R.id.ott_group_notice);
            // An empty notice hides the button; otherwise a tap shows the notice as an HTML alert.
            if (svcGroup.notice.isEmpty()) {
                noticeBtn.setVisibility(View.GONE);
            } else {
                noticeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.currentPageId, "AA_VAS_NOTICE_" + svcGroup.group);
                        VasActivity.this.showHtmlAlert("注意事項", "確認", svcGroup.notice, null);
                    }
                });
            }
            this.groupListLayout.addView(view);
        }
        // The applied list is always cleared, and the section is shown only when there is at least
        // one applied service, e.g. size 0 gives GONE.
        this.appliedListLayout.removeAllViews();
        this.appliedLayout.setVisibility(groupResp.appliedList.size() > 0 ? View.VISIBLE : View.GONE);
        for (int j = 0; j < groupResp.appliedList.size(); j++) {
            final ValueAddedService applied = (ValueAddedService) groupResp.appliedList.get(j);
            LinearLayout appliedView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_add_value_service, null, true);
            LinearLayout contentLayout = (LinearLayout) appliedView.findViewById(R.id.add_value_service_content_layout);
            ((TextView) appliedView.findViewById(R.id.add_value_service_title)).setText(applied.svcName);
            ((AsyncImageView) appliedView.findViewById(R.id.add_value_service_icon)).loadUrl(applied.iconUrl, AppHelper.dpToPx(this, 40.0f), AppHelper.dpToPx(this, 40.0f));
            // A divider goes between content rows but not after the last one. With 3 rows, k=0 and
            // k=1 add a divider and k=2 does not, which gives row, divider, row, divider, row.
            for (int k = 0; k < applied.contentList.size(); k++) {
                LabelValue appliedContent = (LabelValue) applied.contentList.get(k);
                LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_add_value_service_content, null, true);
                ((TextView) contentView.findViewById(R.id.add_value_service_content_text)).setText(Html.fromHtml(appliedContent.label));
                ((TextView) contentView.findViewById(R.id.add_value_service_content_desc)).setText(Html.fromHtml(appliedContent.value));
                contentLayout.addView(contentView);
                if (k < applied.contentList.size() - 1) {
                    addDivider(contentLayout);
                }
            }
            // One more divider separates the last content row from the cancel button, which is
            // made visible only in this case.
            if (applied.showCancelButton) {
                addDivider(contentLayout);
                View addCancelBtn = appliedView.findViewById(R.id.add_value_service_cancel);
                addCancelBtn.setVisibility(View.VISIBLE);
                addCancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.logEvent(VasActivity.this.currentPageId, "AA_VAS_CL_" + applied.ubaText);
                        Analytics.logEvent("資料送出", "submit", "影音服務_取消影音加值服務");
                        // Cancelling needs a second confirmation that shows applied.cancelMessage;
                        // the listener below runs only on the positive button.
                        VasActivity.this.showTwoButtonDialog("", "" + applied.cancelMessage, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.logEvent(VasActivity.this.currentPageId, "AA_VAS_CL_SBM_" + applied.ubaText);
                                // without a cancel page the cancellation is requested directly
                                if (applied.cancelUrl.isEmpty()) {
                                    VasActivity.this.submitCancelService(applied);
                                } else if (!applied.cancelUrl.isEmpty()) {
                                    // With a cancel URL, that page is opened and no cancel request
                                    // is sent from here.
                                    AppHelper.openUrl(VasActivity.this, applied.cancelUrl, true);
                                }
                            }
                        }, null);
                    }
                });
            }
            this.appliedListLayout.addView(appliedView);
        }
    }

    /**
     * Adds a 1dp-high full-width line with 20dp left and right margins; the colour is given as a
     * packed ARGB int.
     */
    private void addDivider(LinearLayout contentLayout) {
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(this, 1.0f));
        lineParams.setMargins(AppHelper.dpToPx(this, 20.0f), 0, AppHelper.dpToPx(this, 20.0f), 0);
        View divider = new View(this);
        divider.setLayoutParams(lineParams);
        divider.setBackgroundColor(-2894893);
        contentLayout.addView(divider);
    }

    /**
     * Unlike the list request, this sends birthday, projectCode and the service's svcId and
     * svcName; the reply is handled as action 5140. A null service sends nothing and shows no
     * progress dialog.
     */
    private void submitCancelService(ValueAddedService appliedService) {
        if (appliedService == null) {
            return;
        }
        showProgressDialog("讀取資訊中...");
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
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", param.toString());
            json.put("moduleName", "app");
            json.put("data", data);
        } catch (JSONException e) {
        }
        ApiClient.sendRequest(5140, this, ApiUrls.getVasCancelUrl(), "POST", json, null);
    }
}
