/*
 * Compound view showing the current bill's amount due and due date and, when the bill allows
 * payment, a row of payment options. setData fills the texts from a BillParser and decides whether
 * the options row is visible. setQueryData reveals the direct-debit label only while that row is
 * visible, so it must run after setData. onClick routes taps using the shared AppSession login
 * state, the maintenance flags in AppHelper.appConfig and the BillParser cached in
 * AppHelper.memoryCache under the session msisdn; the context is cast to BaseActivity throughout,
 * so the view must be hosted by one.
 */
package com.oblemex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.customerservice.DirectDebitWithCreditCardActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.activity.payment.PayWithBarCodeActivity;
import com.oblemex.tstarcs.R;

import api.CardParser;
import api.BillInfo;
import api.BillParser;

import app.util.Analytics;
import app.util.AppHelper;
import app.util.AppSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class BillView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private LinearLayout myBillTitleLayout;
    private TextView totalNeedPayText;
    private TextView payDeadlineText;
    private LinearLayout payWayLayout;
    private LinearLayout creditCardLayout;
    private LinearLayout transferLayout;
    private LinearLayout payAtStoreLayout;
    private TextView directDebitView;


    public BillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added with addView at the end, so every child is
        // looked up on this inflated layout.
        View view = inflater.inflate(R.layout.view_my_bill, this, false);
        myBillTitleLayout= view.findViewById(R.id.myBillTitleLayout);
        myBillTitleLayout.setOnClickListener(this);
        totalNeedPayText= view.findViewById(R.id.totalNeedPay);
        payDeadlineText= view.findViewById(R.id.payDeadline);
        directDebitView= view.findViewById(R.id.direct_debit_with_creditcard);
        directDebitView.setOnClickListener(this);
        payWayLayout= view.findViewById(R.id.payWayLinearLayout);
        creditCardLayout= view.findViewById(R.id.creditCardLinearLayout);
        creditCardLayout.setOnClickListener(this);
        transferLayout= view.findViewById(R.id.transferLinearLayout);
        transferLayout.setOnClickListener(this);
        payAtStoreLayout= view.findViewById(R.id.payAtStoreLinearLayout);
        payAtStoreLayout.setOnClickListener(this);

        addView(view);
    }

    @Override
    public void onClick(View v) {
        Intent intent= null;
        AlertDialog.Builder builder;
        // Each branch first logs an analytics event tagged with the host page id; only the
        // store-payment and direct-debit branches produce an intent, which is started after the
        // switch.
        switch (v.getId()) {
            case R.id.myBillTitleLayout:
                Analytics.logEvent(((BaseActivity)context).currentPageId, "AA_BILL");
                ((BaseActivity)getContext()).startActivity(new Intent(getContext(), MyBillActivity.class));
                break;
            case R.id.creditCardLinearLayout:
                Analytics.logEvent(((BaseActivity)context).currentPageId, "AA_PAY_CREDIT");
                // A number that is not the main number of a merged bill gets an alert asking to
                // sign in with the main number, and no payment action runs.
                if(AppSession.isMainMsisdn == false) {
                    ((BaseActivity) context).showAlert("提醒", "此門號目前已申請合併帳單，請以主門號登入服務。");
                } else {
                    //顯示維護公告
                    if ( AppHelper.appConfig!= null && AppHelper.appConfig.ctcbMaintain.flag.equals("Y")) {
                        // The maintenance notice takes precedence over the payment link: its
                        // detail becomes the dialog title and its message the body, and the dialog
                        // can only be closed with its OK button.
                        builder = new AlertDialog.Builder(getContext())
                                .setTitle(AppHelper.appConfig.ctcbMaintain.detail)
                                .setMessage(AppHelper.appConfig.ctcbMaintain.message)
                                .setNegativeButton(android.R.string.ok, null)
                                .setCancelable(false);

                        builder.create().show();

                    } else if(AppHelper.memoryCache !=null) {
                        // The payment URL comes from the BillParser cached for the logged-in
                        // msisdn; with no cached bill or an empty URL the tap does nothing.
                        BillParser billParser = (BillParser) AppHelper.memoryCache.get(AppSession.msisdn);
                        if (billParser != null && billParser.creditCardPayUrl.isEmpty() == false) {
                            // Before leaving for the browser, a static flag on the host activity
                            // class is set: MainActivity.needRefresh or
                            // MyPackageActivity.isDataLoading, depending on which activity hosts
                            // the view.
                            if (context instanceof MainActivity) {
                                MainActivity.needRefresh = true;
                            } else if (context instanceof MyPackageActivity) {
                                MyPackageActivity.isDataLoading = true;
                            }
                            AppHelper.openUrlInBrowser(context, billParser.creditCardPayUrl);
                        }
                    }
                }
                break;
            case R.id.transferLinearLayout:
                Analytics.logEvent(((BaseActivity)context).currentPageId, "AA_PAY_BANK");
                if(AppSession.isMainMsisdn == false) {
                    ((BaseActivity) context).showAlert("提醒", "此門號目前已申請合併帳單，請以主門號登入服務。");
                } else {
                    //顯示維護公告
                    if (AppHelper.appConfig != null && AppHelper.appConfig.megaMaintain.flag.equals("Y")) {
                        builder = new AlertDialog.Builder(getContext())
                                .setTitle(AppHelper.appConfig.megaMaintain.detail)
                                .setMessage(AppHelper.appConfig.megaMaintain.message)
                                .setNegativeButton(android.R.string.ok, null)
                                .setCancelable(false);

                        builder.create().show();
                    } else if (AppHelper.memoryCache!=null) {
                        // Same lookup as the credit-card branch, except that here the browser is
                        // opened before the host activity's flag is set.
                        BillParser billParser = (BillParser) AppHelper.memoryCache.get(AppSession.msisdn);
                        if ( billParser!= null && billParser.bankAcctPayUrl.isEmpty() == false) {
                            AppHelper.openUrlInBrowser(context, billParser.bankAcctPayUrl);
                            if (context instanceof MainActivity) {
                                MainActivity.needRefresh = true;
                            } else if (context instanceof MyPackageActivity) {
                                MyPackageActivity.isDataLoading = true;
                            }
                        }
                    }
                }
                break;
            case R.id.payAtStoreLinearLayout:
                Analytics.logEvent(((BaseActivity)context).currentPageId, "AA_PAY_BARCODE");
                if(AppSession.isMainMsisdn == false) {
                    ((BaseActivity) context).showAlert("提醒", "此門號目前已申請合併帳單，請以主門號登入服務。");
                } else {
                    // Paying at a store opens the barcode screen through the shared
                    // startActivityForResult call after the switch.
                    intent = new Intent(getContext(), PayWithBarCodeActivity.class);
                }
                break;
            case R.id.direct_debit_with_creditcard:
                Analytics.logEvent(((BaseActivity)context).currentPageId, "AA_BILL_AUTOCREDIT");
                // Direct debit is blocked by the same card maintenance flag as the credit-card
                // branch, but the notice uses BaseActivity.showAlert instead of a dialog;
                // concatenating with an empty string turns a null detail or message into the text
                // null.
                if (AppHelper.appConfig!= null && AppHelper.appConfig.ctcbMaintain.flag.equals("Y")) {
                    ((BaseActivity)this.context).showAlert(""+ AppHelper.appConfig.ctcbMaintain.detail, ""+ AppHelper.appConfig.ctcbMaintain.message);
                } else {
                    intent = new Intent(getContext(), DirectDebitWithCreditCardActivity.class);
                }
                break;
        }
        // Request code 100 is what the host activity receives back in onActivityResult for the
        // barcode or direct-debit screen.
        if (intent != null) {
            ((BaseActivity)getContext()).startActivityForResult(intent, 100);
        }
    }

    /*
    * set api data
    */
    public void setData(BillParser data) {
        // The options row is hidden first, so a later call with a bill that cannot be paid does
        // not keep it visible from an earlier one.
        payWayLayout.setVisibility(GONE);

        BillInfo billInfo= data.billInfo;

        // totDebt is a string; parseIntSafe turns it into a number, which formatInt renders after
        // the amount-due prefix.
        int totalAmount= AppHelper.parseIntSafe(billInfo.totDebt);
        totalNeedPayText.setText("應繳 $"+ AppHelper.formatInt(totalAmount));

        try {
            Calendar calendar = Calendar.getInstance();
            // dueDate is expected as yyyyMMdd and shown as MM/dd. Calendar.MONTH is zero-based,
            // hence the plus one, so a due date on day 5 of March shows as 03/05.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(billInfo.dueDate);
            calendar.setTime(date);

            String dueDate = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
            dueDate = dueDate + "/" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

            payDeadlineText.setText("繳款期限 "+dueDate);
        } catch (Exception e) {
            payDeadlineText.setText(billInfo.dueDate);
        }

        // Only a showPayment value of exactly Y reveals the payment options and gives the amount
        // the highlight colour; any other value leaves the row hidden and the amount white.
        if(billInfo.showPayment.equals("Y")) {
            payWayLayout.setVisibility(VISIBLE);
            //充飽文字顯示hightlight color
            totalNeedPayText.setTextColor(ContextCompat.getColor(context, R.color.myTstarTabTextColor));
        } else {
            totalNeedPayText.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    public void setQueryData(CardParser data) {
        // The card query result counts only when its code is 00000 and the payment row is visible;
        // the label is never hidden again here, so once shown it stays.
        if(data.code.equals("00000") && payWayLayout!=null && payWayLayout.getVisibility() == View.VISIBLE) {
            //result=1 已申請,要改成已申請的樣式
            if(data.result.equals("1")) {
                directDebitView.setVisibility(VISIBLE);
            }
        }
    }

}
