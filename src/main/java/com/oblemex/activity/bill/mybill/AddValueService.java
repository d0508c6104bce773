/*
 * Lists the member's applied value-added services and lets each one be cancelled or opened for
 * more information. onLayoutReady shows the cached AppHelper.vasApplied list, or posts request
 * 5153 when no cache exists. showAppliedServices builds one inflated card per service, with its
 * label/value rows and optional cancel and info buttons. Those buttons get CancelClickListener and
 * InfoClickListener, each holding this activity and the service. A confirmed cancel calls
 * requestAddService; its reply, 5140, shows the result message and then requests the list again.
 * An empty or missing list closes this screen and opens MyPackageActivity instead.
 */
package com.oblemex.activity.bill.mybill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BaseResponse;
import api.LabelValue;
import api.ResultMessageParser2;
import api.ValueAddedService;
import api.VasAppliedResponse;

import app.util.AppHelper;
import app.util.AppSession;
import app.util.ApiUrls;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AddValueService extends BaseActivity {

    /**
     * This is the container that service cards are added to. It is set in onLayoutReady and
     * cleared at the start of each render.
     */
    private LinearLayout appliedList = null;

    public AddValueService() {
        super();
        currentPageId = "AP_APLD_AVSVC";
    }

    /**
     * Adds a 1dp grey line with 20dp side margins. Sizes go through AppHelper.dpToPx, so they
     * scale with screen density.
     */
    private void addDivider(LinearLayout parent) {
        //add divider
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppHelper.dpToPx(this, 1)
        );
        param.setMargins(
                AppHelper.dpToPx(this, 20), 0,
                AppHelper.dpToPx(this, 20), 0
        );

        View diver = new View(this);
        diver.setLayoutParams(param);
        diver.setBackgroundColor(0xffd3d3d3);

        parent.addView(diver);
    }

    /**
     * This method is package-private so ConfirmDialogListener in this package can call it. A null
     * service returns before the progress dialog opens, so no dialog is left showing.
     */
    final void requestAddService(ValueAddedService vas) {
        if (vas == null) {
            return;
        }

        showProgressDialog("讀取資訊中...");

        JSONObject tempJo = new JSONObject();
        JSONObject jo = new JSONObject();

        try {

            // The payload names the subscriber by session fields and the chosen service by svcId
            // and svcName.
            tempJo.put("msisdn", AppSession.msisdn);
            tempJo.put("osType", "2");
            tempJo.put("contractId", AppSession.contractId);
            tempJo.put("birthday", AppSession.birthday);
            tempJo.put("projectCode", AppSession.projectCode);
            tempJo.put("svcId", vas.svcId);
            tempJo.put("svcName", vas.svcName);

            String temp = AppHelper.aesEncrypt(
                    "1234567890abcdef", "1234567890abcdef",
                    tempJo.toString()
            );

            jo.put("moduleName", "app");
            jo.put("data", temp);

        } catch (JSONException jsonException) {
        }

        // The reply is handled by case 5140 in onResult.
        ApiClient.sendRequest(5140, this, ApiUrls.getVasCancelUrl(), "POST", jo, null);
    }

    private void requestAppliedServices() {
        showProgressDialog("讀取資訊中...");

        JSONObject tempJo = new JSONObject();
        JSONObject jo = new JSONObject();

        try {

            tempJo.put("osType", "2");
            // Logged-in members send contract, U25 and VIP fields; guests send only msisdn; anyone
            // else sends just osType.
            if (AppSession.isLoggedIn()) {
                tempJo.put("msisdn", AppSession.msisdn);
                tempJo.put("contractId", AppSession.contractId);
                tempJo.put("isU25", AppSession.isU25 ? "Y" : "N");
                tempJo.put("vipDegree", AppSession.vipDegree);
                tempJo.put("vipReward", AppSession.vipReward);
            } else if (AppSession.isGuestLogin()) {
                tempJo.put("msisdn", AppSession.msisdn);
            }

            String temp = AppHelper.aesEncrypt(
                    "1234567890abcdef", "1234567890abcdef",
                    tempJo.toString()
            );

            jo.put("moduleName", "app");
            jo.put("data", temp);

        } catch (JSONException jsonException) {
        }

        // The reply is handled by case 5153 in onResult, which renders the list.
        ApiClient.sendRequest(5153, this, ApiUrls.getOttSvc6Url(), "POST", jo, null);
    }

    private void showAppliedServices(VasAppliedResponse response) {
        // A null response, null list or zero services counts as nothing to show. The screen closes
        // and MyPackageActivity opens in its place.
        if (response == null || response.appliedList == null || response.appliedList.size() < 1) {
            this.finish();
            startActivity(new Intent(this, MyPackageActivity.class));
            return;
        }

        // Clearing first means a refresh after a cancel replaces the cards instead of adding
        // duplicates.
        appliedList.removeAllViews();
        for (int i = 0; i < response.appliedList.size(); i++) {
            ValueAddedService vas = (ValueAddedService) response.appliedList.get(i);

            // Each card is inflated with a null parent and only joins appliedList at the end of
            // the loop.
            LinearLayout vasItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_add_value_service_applied, null, true);
            LinearLayout vasContentLayout = vasItem.findViewById(R.id.add_value_service_content_layout);

            TextView title = vasItem.findViewById(R.id.add_value_service_title);
            title.setText(vas.svcName);

            AsyncImageView iconImage = vasItem.findViewById(R.id.add_value_service_icon);
            iconImage.loadUrl(vas.iconUrl, AppHelper.dpToPx(this, 40), AppHelper.dpToPx(this, 40));


            //configure content of value added service
            for (int n = 0; n < vas.contentList.size(); n++) {
                LabelValue keyValue = (LabelValue) vas.contentList.get(n);

                LinearLayout vasItemContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_add_value_service_content, null, true);

                TextView contentText = vasItemContent.findViewById(R.id.add_value_service_content_text);
                contentText.setText(Html.fromHtml(keyValue.label));

                TextView contentDesc = vasItemContent.findViewById(R.id.add_value_service_content_desc);
                contentDesc.setText(Html.fromHtml(keyValue.value));

                vasContentLayout.addView(vasItemContent);

                // Dividers go only between rows: a service with 3 rows gets a divider after rows 0
                // and 1, and none after row 2.
                if (n < vas.contentList.size() - 1) {
                    addDivider(vasContentLayout);
                }

            }


            //show cancellation button
            if (vas.showCancelButton) {
                // The buttons sit below the rows, so each shown button is preceded by its own
                // divider.
                addDivider(vasContentLayout);

                Button cancelButton = vasItem.findViewById(R.id.add_value_service_cancel);
                cancelButton.setText(vas.buttonText);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new CancelClickListener(this, vas));
            }

            //show info button
            if (vas.showInfoButton) {
                addDivider(vasContentLayout);

                Button infoButton = vasItem.findViewById(R.id.add_value_service_info);
                infoButton.setText(vas.infoButtonText);
                infoButton.setVisibility(View.VISIBLE);
                infoButton.setOnClickListener(new InfoClickListener(this, vas));
            }

            appliedList.addView(vasItem);
        }

        return;
    }

    @Override
    public void onResult(int requestId, HttpResult result) {
        // The base handler runs for every request id before this class handles its own two.
        super.onResult(requestId, result);
        dismissProgressDialog();

        BaseResponse response;
        String message;

        switch (requestId) {
            case 5153:
                response = new VasAppliedResponse();
                response.parse(result.body);

                if (response.isSuccess()) {
                    // This renders the shared AppHelper.vasApplied rather than the parsed response
                    // object. It is the same cache that onLayoutReady checks on later visits.
                    showAppliedServices(AppHelper.vasApplied);
                } else {
                    message = "" + response.message;
                    showFatalErrorDialog("提醒", message);
                }
                break;

            case 5140:
                BaseResponse tempResponse = new ResultMessageParser2();
                tempResponse.parse(result.body);

                if (tempResponse.isSuccess()) {
                    (new AlertDialog.Builder(AddValueService.this)).setMessage(((ResultMessageParser2) tempResponse).resultMessage).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The dialog cannot be cancelled, so OK is the only way out. OK requests
                        // the list again, so the cancelled service drops off.
                        public void onClick(DialogInterface dialog, int which) {
                            AddValueService.this.requestAppliedServices();
                        }
                    }).setCancelable(false).create().show();
                } else {
                    message = "" + tempResponse.message;
                    showFatalErrorDialog("提醒", message);
                }
                break;
        }

        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirectToLoginIfNeeded(true, 16);
        // The layout is built even when a login redirect was requested. The list is only fetched
        // or shown inside onLayoutReady when AppSession.isLoggedIn.
        onLayoutReady();
    }

    @Override
    protected void onLayoutReady() {
        setContentLayout(R.layout.activity_add_value_service);

        this.appliedList = (LinearLayout) findViewById(R.id.add_value_service_applied_list);

        // A visitor who is not logged in gets the empty layout with no request sent.
        if (AppSession.isLoggedIn()) {
            //user is login already
            if(AppHelper.vasApplied == null) {
                // add-on services were not request. submit request now
                requestAppliedServices();
            } else {
                // add-on services were already requested, use cached data, show data by UI component
                showAppliedServices(AppHelper.vasApplied);
            }
        }

        return;
    }
}
