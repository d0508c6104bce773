/*
 * A frame view that shows the total due and due date of a bill and offers payment options only
 * when the bill is payable. setBillData must run before the title tap does anything, because it
 * stores the BillState that the title handler checks. onClick dispatches on the tapped view's id:
 * the title opens the bill detail, while each of the three payment panels first requires
 * AppSession.isMainMsisdn and the credit-card and bank-transfer panels may show a notice dialog
 * from CommonUtils.payInfo instead of proceeding. A chosen payment intent is started for result
 * with request code 100.
 */
package com.oblemex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.data.model.BillInfo;
import api.data.model.BillResponse;
import api.data.model.PayNoticeInfo;

import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.payment.PayWithBankActivity;
import com.oblemex.activity.payment.PayWithBarCodeActivity;
import com.oblemex.activity.payment.PayWithCreditActivity;
import com.oblemex.tstarcs.R;
import app.util.Analytics;
import app.util.AppSession;
import com.oblemex.tstarcs.utils.BillState;
import com.oblemex.tstarcs.utils.CommonUtils;

public class MyBillTabView extends FrameLayout implements View.OnClickListener {

    private LinearLayout myBillTitleLayout;
    private LinearLayout payWayLayout;
    private LinearLayout creditCardLayout;
    private LinearLayout transferLayout;
    private LinearLayout payAtStoreLayout;
    private TextView totalNeedPayView;
    private TextView payDeadlineView;

    /**
     * Stays null until setBillData runs; while null, taps on the title do nothing.
     */
    private BillState billState = null;

    private Context mContext = null;

    public MyBillTabView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public MyBillTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    public MyBillTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and added at the end, so the lookups must go through itemView
        // rather than this view.
        View itemView = FrameLayout.inflate(getContext(), R.layout.view_my_bill_item, null);
        totalNeedPayView = (TextView)itemView.findViewById(R.id.totalNeedPay);
        payDeadlineView = (TextView)itemView.findViewById(R.id.payDeadline);
        myBillTitleLayout = (LinearLayout)itemView.findViewById(R.id.myBillTitleLayout);
        myBillTitleLayout.setOnClickListener(this);

        payWayLayout = (LinearLayout)itemView.findViewById(R.id.payWayLinearLayout);

        creditCardLayout = (LinearLayout)itemView.findViewById(R.id.creditCardLinearLayout);
        creditCardLayout.setOnClickListener(this);
        transferLayout = (LinearLayout)itemView.findViewById(R.id.transferLinearLayout);
        transferLayout.setOnClickListener(this);

        payAtStoreLayout = (LinearLayout)itemView.findViewById(R.id.payAtStoreLinearLayout);
        payAtStoreLayout.setOnClickListener(this);


        this.addView(itemView);
    }



    public void setBillData(BillState state, BillResponse dataBean) {
        // Hidden first so that a later non-payable bill does not keep the options shown for an
        // earlier payable one.
        payWayLayout.setVisibility(View.GONE);

        this.billState = state;
        BillInfo billInfo = dataBean.billInfo;

        // The parsed amount drives both the displayed total and the payable check below.
        int fee = CommonUtils.parseAmount(billInfo.totalFee);

        totalNeedPayView.setText("$" + CommonUtils.formatAmount(fee));
        // Payment options appear only when the fee is positive and needPayFlag is exactly "Y".
        if(fee > 0 && billInfo.needPayFlag.equals("Y")){
            // A payable bill also shows the payment options
            try {
                // Reads dueDate as eight digits split 4-2-2, so "12345678" becomes "1234/56/78"; a
                // shorter string makes substring throw and the raw value is shown instead.
                String payDeadline = billInfo.dueDate.substring(0, 4) + "/" + billInfo.dueDate.subSequence(4, 6) + "/" + billInfo.dueDate.subSequence(6, 8);
                payDeadlineView.setText(payDeadline);
            } catch (Exception e) {
                payDeadlineView.setText(billInfo.dueDate);
            }
            payWayLayout.setVisibility(View.VISIBLE);
        }else if(fee <= 0 || billInfo.needPayFlag.equals("N")){
            try {
                String payDeadline = billInfo.dueDate.substring(0, 4) + "/" + billInfo.dueDate.subSequence(4, 6) + "/" + billInfo.dueDate.subSequence(6, 8);
                payDeadlineView.setText(payDeadline);
            } catch (Exception e) {
                payDeadlineView.setText(billInfo.dueDate);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Paths that show a message or dialog leave this null, so nothing is started at the end.
        Intent intent = null;
        int viewId = view.getId();
        if (viewId == myBillTitleLayout.getId()) {
            if (billState != null) {
                Analytics.logEvent(((BaseActivity) mContext).tracker, "AA_BILL");
                // Logged through the bill state as well as through Analytics, using the category,
                // action and label passed here.
                billState.trackEvent("APP 功能開啟鈕", "click", "首頁_開啟帳單詳細頁");
                Activity context = (BaseActivity)getContext();
                context.startActivity(new Intent(context, MyBillActivity.class));
            }
        } else if (viewId == creditCardLayout.getId()) {
            //Credit
            Analytics.logEvent(((BaseActivity) mContext).tracker, "AA_PAY_CREDIT");
            // A login on a number that is not the main one gets a fixed notice message and no
            // payment screen.
            if(!AppSession.isMainMsisdn){
                ((BaseActivity) mContext).showMessage("提醒","此門號目前已申請合併帳單，請以主門號登入服務。");
            }else {
                PayNoticeInfo info = CommonUtils.payInfo;

                // With no notice data or a flag other than "Y" the payment screen opens directly;
                // otherwise a non-cancelable dialog with only an OK button shows the notice title
                // and message, and no activity is started.
                if (info == null || !info.creditCardNotice.noticeFlag.equals("Y")) {
                    intent = new Intent(getContext(), PayWithCreditActivity.class);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(CommonUtils.payInfo.creditCardNotice.title)
                            .setMessage(CommonUtils.payInfo.creditCardNotice.message)
                            .setNegativeButton(android.R.string.ok, null)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        } else if (viewId == transferLayout.getId()) {
            //ATM
            Analytics.logEvent(((BaseActivity) mContext).tracker, "AA_PAY_BANK");
            if(!AppSession.isMainMsisdn){
                ((BaseActivity) mContext).showMessage("提醒","此門號目前已申請合併帳單，請以主門號登入服務。");
            }else {
                PayNoticeInfo info = CommonUtils.payInfo;

                // Same notice rule as the credit-card path, read from the bank-transfer notice.
                if (info == null || !info.bankTransferNotice.noticeFlag.equals("Y")) {
                    intent = new Intent(getContext(), PayWithBankActivity.class);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(CommonUtils.payInfo.bankTransferNotice.title)
                            .setMessage(CommonUtils.payInfo.bankTransferNotice.message)
                            .setNegativeButton(android.R.string.ok, null)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        } else if (viewId == payAtStoreLayout.getId()) {
            //Pay At Barcode Store
            Analytics.logEvent(((BaseActivity) mContext).tracker, "AA_PAY_BARCODE");
            if(!AppSession.isMainMsisdn){
                ((BaseActivity) mContext).showMessage("提醒","此門號目前已申請合併帳單，請以主門號登入服務。");
            }else {
                // Unlike the other two payment panels, the barcode path checks no notice and goes
                // straight to its activity.
                intent = new Intent(getContext(), PayWithBarCodeActivity.class);
            }
        }

        // The hosting BaseActivity receives the result under request code 100.
        if (intent != null)
            ((BaseActivity)getContext()).startActivityForResult(intent, 100);
    }
}
