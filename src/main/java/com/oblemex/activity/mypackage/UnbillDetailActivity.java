/*
 * Shows the unbilled data and voice usage lists, each as rows with optional buy buttons. onCreate
 * inflates the layout, then either reuses the cached AppHelper.dataPlan, sends an encrypted usage
 * request, or sends logged-out users to login. The response arrives in onResult under the same tag
 * used by the request. It is parsed into a DataPlanInfo and rendered by showDetail, which adds
 * rows through addItemRow. Tapping the notice area shows AppHelper.dataPlan.notice in an alert.
 */
package com.oblemex.activity.mypackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.ApiClient;
import api.DataPlanInfo;
import api.DetailItem;
import net.HttpResult;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import com.oblemex.view.button.TstarRingButton;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbillDetailActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout dataLayout;
    private LinearLayout voiceLayout;
    private LinearLayout noticeLayout;

    public UnbillDetailActivity()
    {
        super.currentPageId = "AP_UNBILL";
        this.dataLayout = null;
        this.voiceLayout = null;
        this.noticeLayout = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This is called directly so the three layouts exist before either showDetail path adds
        // rows.
        this.onLayoutReady();
        if (AppSession.isLoggedIn())
        {
            if (AppHelper.dataPlan == null)
            {
                this.requestUnbillDetail();
            }
            else
            {
                this.showDetail(AppHelper.dataPlan);
            }
        }
        else
        {
            openLoginWithScheme("unbill");
        }
    }

    @Override
    public void onLayoutReady()
    {
        this.setContentLayout(R.layout.activity_unbill_detail);
        this.dataLayout = (LinearLayout)this.findViewById(R.id.unbillDetailDataLayout);
        this.voiceLayout = (LinearLayout)this.findViewById(R.id.unbillDetailVoiceLayout);
        this.noticeLayout = (LinearLayout)this.findViewById(R.id.unbillDetailNotice);
        this.noticeLayout.setOnClickListener(this);
    }

    @Override
    public void onResult(int tag, HttpResult b)
    {
        super.onResult(tag, b);
        this.dismissProgressDialog();
        // Only the response tagged 5066, sent by requestUnbillDetail, is parsed. Other tags get
        // only the base handling and the dialog dismissal.
        if (tag == 5066)
        {
            DataPlanInfo s = new DataPlanInfo();
            s.parse(b.body);
            this.showDetail(s);
        }
    }

    private void requestUnbillDetail()
    {
        // The request fields are serialized into a JSON string and AES-encrypted. That string is
        // then sent as data inside an outer object with moduleName. On a JSONException, the stack
        // trace is printed and the request is still sent with whatever body was filled.
        JSONObject request = new JSONObject();
        JSONObject body = new JSONObject();
        try
        {
            request.put("osType", "2");
            request.put("msisdn", AppSession.msisdn);
            request.put("contractId", AppSession.contractId);
            request.put("custId", AppSession.custId);
            request.put("companyId", AppSession.companyId);
            request.put("isBL", AppSession.isBl ? "Y" : "N");
            request.put("projectCode", AppSession.projectCode);
            // The two 5G fields are added only when oldBirdInfo is present. Otherwise they are
            // absent from the request.
            if (AppSession.oldBirdInfo != null)
            {
                request.put("earlyBird5gExping", AppSession.oldBirdInfo.earlyBird5gExping);
                request.put("oldBird5gExping", AppSession.oldBirdInfo.oldBird5gExping);
            }
            String encrypted = AppHelper.aesEncrypt("<ENCRYPTION_IV>", "<ENCRYPTION_KEY>", request.toString());
            body.put("moduleName", "app");
            body.put("data", encrypted);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5066, this, ApiUrls.getUsageVolUrl(), "POST", body, null);
    }

    private void showDetail(DataPlanInfo s)
    {
        // Nothing is drawn for a null or unsuccessful result. The passed boolean gives every row
        // but the last a divider, so with three items rows 0 and 1 show one.
        if (s != null && s.isSuccess())
        {
            for (int i = 0; i < s.shortDetails.size(); ++i)
            {
                this.addItemRow(this.dataLayout, (DetailItem) s.shortDetails.get(i), i < s.shortDetails.size() - 1);
            }
            for (int j = 0; j < s.longDetails.size(); ++j)
            {
                this.addItemRow(this.voiceLayout, (DetailItem) s.longDetails.get(j), j < s.longDetails.size() - 1);
            }
        }
    }

    private void addItemRow(LinearLayout linearLayout, final DetailItem item, boolean divider)
    {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.item_unbill, null, false);
        TextView title = (TextView)layout.findViewById(R.id.unbillText);
        TextView desc = (TextView)layout.findViewById(R.id.unbillDesc);
        TstarRingButton button = (TstarRingButton)layout.findViewById(R.id.unbillButton);
        View dividerView = layout.findViewById(R.id.unbillDivider);
        title.setText(item.text);
        desc.setText(item.desc);
        if (divider)
        {
            dividerView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the divider's space, so the last row stays the same height as the
            // others.
            dividerView.setVisibility(View.INVISIBLE);
        }
        // The button is shown only when both its text and its URL are non-empty. Otherwise it
        // keeps the visibility set in item_unbill.
        if (!item.buttonText.isEmpty() && !item.buttonUrl.isEmpty())
        {
            button.setVisibility(View.VISIBLE);
            button.setText(item.buttonText);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Analytics.logEvent(UnbillDetailActivity.this.currentPageId, "AA_EXTRA_BUY");
                    AppHelper.openUrlInBrowser(UnbillDetailActivity.this, item.buttonUrl);
                }
            });
        }
        linearLayout.addView(layout);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // The alert reads the cached AppHelper.dataPlan, not the result parsed in onResult, and
        // shows only when that cache exists and has a non-empty notice.
        if (v.getId() == R.id.unbillDetailNotice && AppHelper.dataPlan != null && !AppHelper.dataPlan.notice.isEmpty())
        {
            AppHelper.showAlert(this, "注意事項", AppHelper.dataPlan.notice);
        }
    }
}
