package com.oblemex.activity.mypackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.data.api.ApiClient;
import core.data.api.UnbillDetail;
import core.data.api.UnbillItem;
import core.data.network.ApiResponse;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppSession;
import com.oblemex.tstarcs.utils.CommonUtils;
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
        super.screenName = "AP_UNBILL";
        this.dataLayout = null;
        this.voiceLayout = null;
        this.noticeLayout = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.initViews();
        if (AppSession.isLoggedIn())
        {
            if (CommonUtils.cachedUnbillDetail == null)
            {
                this.requestUnbillDetail();
            }
            else
            {
                this.showDetail(CommonUtils.cachedUnbillDetail);
            }
        }
        else
        {
            showLoginPrompt("unbill");
        }
    }

    @Override
    public void initViews()
    {
        this.setBodyLayout(R.layout.activity_unbill_detail);
        this.dataLayout = (LinearLayout)this.findViewById(R.id.unbillDetailDataLayout);
        this.voiceLayout = (LinearLayout)this.findViewById(R.id.unbillDetailVoiceLayout);
        this.noticeLayout = (LinearLayout)this.findViewById(R.id.unbillDetailNotice);
        this.noticeLayout.setOnClickListener(this);
    }

    @Override
    public void onApiResponse(int tag, ApiResponse b)
    {
        super.onApiResponse(tag, b);
        this.hideLoading();
        if (tag == 5066)
        {
            UnbillDetail s = new UnbillDetail();
            s.parse(b.data);
            this.showDetail(s);
        }
    }

    private void requestUnbillDetail()
    {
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
            if (AppSession.promotionInfo != null)
            {
                request.put("earlyBird5gExping", AppSession.promotionInfo.earlyBird5gExping);
                request.put("oldBird5gExping", AppSession.promotionInfo.oldBird5gExping);
            }
            String encrypted = CommonUtils.encrypt("<ENCRYPTION_KEY>", "<ENCRYPTION_IV>", request.toString());
            body.put("moduleName", "app");
            body.put("data", encrypted);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        ApiClient.request(5066, this, ApiUrls.unbillDetailUrl(), "POST", body, null);
    }

    private void showDetail(UnbillDetail s)
    {
        if (s != null && s.isSuccess())
        {
            for (int i = 0; i < s.dataItems.size(); ++i)
            {
                this.addItemRow(this.dataLayout, s.dataItems.get(i), i < s.dataItems.size() - 1);
            }
            for (int j = 0; j < s.voiceItems.size(); ++j)
            {
                this.addItemRow(this.voiceLayout, s.voiceItems.get(j), j < s.voiceItems.size() - 1);
            }
        }
    }

    private void addItemRow(LinearLayout linearLayout, UnbillItem item, boolean divider)
    {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.item_unbill, null, false);
        TextView title = (TextView)layout.findViewById(R.id.unbillText);
        TextView desc = (TextView)layout.findViewById(R.id.unbillDesc);
        TstarRingButton button = (TstarRingButton)layout.findViewById(R.id.unbillButton);
        View dividerView = layout.findViewById(R.id.unbillDivider);
        title.setText(item.title);
        desc.setText(item.description);
        if (divider)
        {
            dividerView.setVisibility(View.VISIBLE);
        }
        else
        {
            dividerView.setVisibility(View.INVISIBLE);
        }
        if (!item.buttonText.isEmpty() && !item.buttonUrl.isEmpty())
        {
            button.setVisibility(View.VISIBLE);
            button.setText(item.buttonText);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Analytics.logEvent(UnbillDetailActivity.this.screenName, "AA_EXTRA_BUY");
                    CommonUtils.openUrl(UnbillDetailActivity.this, item.buttonUrl);
                }
            });
        }
        linearLayout.addView(layout);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.unbillDetailNotice && CommonUtils.cachedUnbillDetail != null && !CommonUtils.cachedUnbillDetail.notice.isEmpty())
        {
            CommonUtils.showAlert(this, "注意事項", CommonUtils.cachedUnbillDetail.notice);
        }
    }
}
