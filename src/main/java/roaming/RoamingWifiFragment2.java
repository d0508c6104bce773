/*
 * Shows the user's roaming Wi-Fi router orders and lets them cancel one or apply for a new one.
 * Each resume sends an encrypted list query tagged 5130, cancel requests are tagged 5132, and
 * onResult dispatches on that tag, rendering the list or, after a successful cancel, showing a
 * dialog that reloads it. Rows are built in showWifiList, where each order's cancel button gets
 * either a confirm-then-cancel listener or one that shows the order's notice. The context field,
 * set in onCreateView, is shared with the row views and listeners.
 */
package roaming;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.customerservice.roaming.RoamingActivity;
import com.oblemex.activity.customerservice.roaming.RoamingApplyOverviewActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.DeliveryStatusResponse;
import api.ResultMessageResponse;
import api.RoamingAppliedInfo;
import api.RoamingWifiOrderInfo;
import app.roaming.view.RoamingWifiView;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingWifiFragment2 extends BaseRoamingFragment {

    private Button applyButton;

    private RoamingAppliedInfo pendingRequest = null;
    private String orderId = "";
    private LinearLayout roamingWifiLayout;
    private TextView errorText;

    Context context;

    public RoamingWifiFragment2() {
        screenName = "AP_ROAM_LIST_WIFI";
    }

    /**
     * Reached from ConfirmCancelListener after the user confirms. The order id is encrypted
     * together with the session msisdn and contractId; if building the JSON throws, the stack
     * trace is printed and the request is still sent with whatever param holds.
     */
    final void cancelWifiOrder(String orderId) {
        showLoading("讀取資訊中...");
        JSONObject data = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            data.put("osType", "2");
            data.put("msisdn", AppSession.msisdn);
            data.put("contractId", AppSession.contractId);
            data.put("orderId", orderId);

            String encryptedData = AppHelper.aesEncrypt("AES_KEY_16_CHARS", "AES_KEY_16_CHARS", data.toString());

            param.put("moduleName", "app");
            param.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5132, this, ApiUrls.getWifiCancelUrl(), "POST", param, null);
    }

    private void loadWifiList() {
        showLoading("讀取資訊中...");
        JSONObject data = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            data.put("osType", "2");
            data.put("msisdn", AppSession.msisdn);

            String encryptedData = AppHelper.aesEncrypt("AES_KEY_16_CHARS", "AES_KEY_16_CHARS", data.toString());

            param.put("moduleName", "app");
            param.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No order id here: the query covers all orders for the session msisdn, and the 5130 tag
        // routes the reply to showWifiList.
        ApiClient.sendRequest(5130, this, ApiUrls.getWifiQueryUrl(), "POST", param, null);

    }

    private void bindViews(View view) {
        roamingWifiLayout = view.findViewById(R.id.roamingWifiLayout);

        applyButton = view.findViewById(R.id.applyWifi);
        applyButton.setOnClickListener(this);

        errorText = view.findViewById(R.id.errorMsg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored before any request is sent, since onResume follows onCreateView and showWifiList
        // needs it to build rows.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_roaming_wifi_overview, container, false);

        bindViews(view);

        // Tabs are set up only when hosted by RoamingApplyOverviewActivity; other hosts get the
        // layout without that wiring.
        if (getActivity() instanceof RoamingApplyOverviewActivity) {
            RoamingApplyOverviewActivity parentActivity = (RoamingApplyOverviewActivity) getActivity();
            parentActivity.setupTabs((TabLayout) view.findViewById(R.id.tabs));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the apply screen or
        // any other activity.
        loadWifiList();
    }

    @Override
    public void onResult(int httpStateCode, HttpResult result) {
        // The loading indicator is hidden for every reply, including codes handed to the
        // superclass.
        hideLoading();
        if (httpStateCode == 5130) {
            DeliveryStatusResponse res = new DeliveryStatusResponse();
            res.parse(result.body);

            if (res.isSuccess()) {
                showWifiList(res);
            } else {
                showAlert("", res.message);
            }
        } else if (httpStateCode == 5132) {

            ResultMessageResponse res = new ResultMessageResponse();
            res.parse(result.body);

            if (res.isSuccess()) {
                // Pressing the dialog's button reloads the list so the cancelled order's new state
                // shows.
                showDialog("", res.resultMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadWifiList();
                    }
                });
            } else {
                showAlert("", res.message);
            }
        } else {
            super.onResult(httpStateCode, result);
        }
    }

    public void showWifiList(final DeliveryStatusResponse deliveryStatusResponse) {

        // Cleared first so repeated loads replace the rows instead of appending to them.
        roamingWifiLayout.removeAllViews();

        // A null response, a null list or an empty list all show the error text and the apply
        // button; any order hides both, so applying is offered only when no orders exist.
        if (deliveryStatusResponse == null || deliveryStatusResponse.deliveries == null || deliveryStatusResponse.deliveries.size() <= 0) {
            errorText.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);

        int i = 0;
        for (RoamingWifiOrderInfo orderInfo : deliveryStatusResponse.deliveries) {
            RoamingWifiView wifiView = new RoamingWifiView(context, orderInfo);
            // Without a notice the order can still be cancelled; otherwise the notice is shown instead
            if(orderInfo.statusMessage.isEmpty()) {
                wifiView.setCancelButtonState(true, new WifiCancelListener(this,orderInfo));
            } else {
                wifiView.setCancelButtonState(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Html.fromHtml turns the notice's markup into styled text, and
                        // concatenating with an empty string reduces it to plain text for the
                        // alert.
                        AppHelper.showAlert(context, "",Html.fromHtml(orderInfo.statusMessage)+"");
                    }
                });
            }
            roamingWifiLayout.addView(wifiView);
            // Only the first row starts expanded.
            if(i==0) wifiView.expand();
            i++;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.applyWifi) {
            Intent intent = new Intent(context, RoamingActivity.class);
            intent.putExtra("intentAction", "wifiApply");
            startActivity(intent);
        }
        // Runs for every click, including the apply button, so base-class handling still happens.
        super.onClick(view);
    }
}
