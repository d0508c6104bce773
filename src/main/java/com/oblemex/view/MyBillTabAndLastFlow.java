/*
 * A compound view that inflates one layout holding two tappable panels: unbilled data usage and
 * the amount due on the current bill. After construction, callers fill the panels through
 * setBillData and setunbillData, each of which ignores a null argument and keeps the text already
 * shown. A tap on either panel logs an analytics event through the hosting activity's tracker and
 * then opens the matching detail activity.
 */
package com.oblemex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.data.model.BillInfo;
import api.data.model.BillResponse;
import api.data.model.UnbillFlowData;

import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.mypackage.UnbillDetailActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import com.oblemex.tstarcs.utils.CommonUtils;

public class MyBillTabAndLastFlow extends LinearLayout {

    /**
     * Kept so the view can inflate its layout, cast to BaseActivity for analytics and start
     * activities.
     */
    private Context mContext = null;

    private TextView lastFlowNetTipView;
    private TextView lastFlowDataUsageView;
    private TextView lastFlowDataUnitView;
    private TextView needPayTextView;
    private LinearLayout lastFlowDataUsageButton;
    private LinearLayout billNeedPayButton;

    public MyBillTabAndLastFlow(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public MyBillTabAndLastFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }


    private void initViews() {
        LayoutInflater factory = LayoutInflater.from(mContext);
        // Attaching to this view makes the layout's children children of this view, which is why
        // the plain findViewById calls below find them.
        factory.inflate(R.layout.view_unbill_cdr_expend_and_bill_tab, this, true );

        lastFlowDataUsageButton = (LinearLayout)findViewById(R.id.lastFlowDataUsageBtn);
        billNeedPayButton = (LinearLayout)findViewById(R.id.billNeedPayBtn);

        lastFlowNetTipView = (TextView)findViewById(R.id.lastFlowNetTip);
        lastFlowDataUsageView = (TextView)findViewById(R.id.lastFlowDataUsage);
        lastFlowDataUnitView = (TextView)findViewById(R.id.lastFlowDataUnit);
        needPayTextView = (TextView)findViewById(R.id.needPayTextView);
        lastFlowDataUsageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The cast to BaseActivity to reach its tracker means this view must be hosted in a
            // BaseActivity.
            Analytics.logEvent(((BaseActivity) mContext).tracker, "AA_UNBILL");

                mContext.startActivity(new Intent(mContext, UnbillDetailActivity.class));
            }
        });

        billNeedPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Analytics.logEvent(((BaseActivity) mContext).tracker, "AA_BILL");

                mContext.startActivity(new Intent(mContext, MyBillActivity.class));
            }
        });

    }


    /**
     * Converts the bill total to a whole number and shows it as plain digits; String.valueOf adds
     * no grouping or currency sign, so an int of 1234 shows as "1234".
     */
    public void setBillData(BillResponse dataBean) {

        if (dataBean == null) {
            return;
        }

        BillInfo billInfo = dataBean.billInfo;

        // An empty totalFee leaves the previously shown amount unchanged.
        if (!billInfo.totalFee.isEmpty()) {
            String strDataTotalfee = billInfo.totalFee;
            int fee = CommonUtils.parseAmount(strDataTotalfee);
            String formatFee = String.valueOf(fee);

            needPayTextView.setText(formatFee);
        }
    }

    /**
     * The three usage strings are copied as they are, with no parsing or formatting.
     */
    public void setunbillData(UnbillFlowData dataBean) {
        if (dataBean == null) {
            return;
        }

        lastFlowNetTipView.setText(dataBean.netTip);
        lastFlowDataUsageView.setText(dataBean.dataUsage);
        lastFlowDataUnitView.setText(dataBean.dataUnit);
    }

}
