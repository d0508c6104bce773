/*
 * Shows the bill and payment history for a chosen phone number and lets the user start a
 * credit-card, bank-transfer or store-barcode payment. onResume picks the contract, which defaults
 * to the session's own number. It then either draws a BillParser already held in
 * AppHelper.memoryCache or sends an encrypted request. onApiResult sorts each reply by request id
 * into showBill, the number spinner, or the payment-history cache in AppHelper.bitmapCache.
 * Picking another number in the spinner swaps selectedContract and reloads, and the two tabs
 * switch the expandable list between bill items and payment records. With nobody logged in, a
 * fixed sample bill is drawn and its panels are made inert.
 */
package app.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.bill.mybill.BlCompareListActivity;
import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.payment.PayWithBarCodeActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.ExpandView.ExpandPanel;
import com.oblemex.view.ExpandView.SingleExpandListView;

import api.ApiClient;
import api.BillInfo;
import api.BillParser;
import api.ChargeGroup;
import api.ChargeItem;
import api.CustomerProfile;
import api.CustomerProfileResponse;
import api.EventSourceGroup;
import api.PaymentHistoryResponse;
import api.PaymentRecord;

import app.data.DatabaseHelper;
import app.data.EventTable;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.MsisdnSpinnerAdapter;

import net.HttpResult;

import base.BaseFragment;

import adapter.ExpandAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own tab listener and click listener: bindViews registers this for both, so
 * onTabSelected and onClick receive events from the layout's tabs and payment buttons.
 */
public class BillFragment extends BaseFragment implements TabLayout.OnTabSelectedListener
{

    /**
     * Database-backed table created in onCreate and closed in onDestroy; the two calls must stay
     * paired across the fragment's lifetime.
     */
    private EventTable requestManager;
    private WebView errorWebView;

    private Spinner msisdnSpinner;
    private Context context;

    private SingleExpandListView billListView;
    private TextView billingCycleText;
    private TextView totalNeedPayText;
    private TextView payDeadlineText;

    private LinearLayout msisdnLayout;

    private ImageView creditCardImage;
    private ImageView transferImage;
    private ImageView payAtStoreImage;
    private TextView creditCardText;
    private TextView transferText;
    private TextView payAtStoreText;
    private LinearLayout creditCardLayout;
    private LinearLayout transferLayout;
    private LinearLayout payAtStoreLayout;

    private LinearLayout noticeButton;

    private ViewGroup payInfoLayout;
    private ViewGroup billingInfoLayout;
    private ViewGroup billCombineLayout;

    /**
     * Profile whose bill is on screen; its msisdn is the key for both caches and for every request
     * below. It is null until onResume fills it from AppSession or the spinner sets it, and it
     * goes back to null when the spinner yields no profile.
     */
    private CustomerProfile selectedContract = null;

    private TextView billMessageText;

    private TextView billProjectName;
    private LinearLayout billProjectLayout;

    private TextView fastPayMessage;

    /**
     * Notice text from the last bill drawn. The notice button opens a dialog only when this is
     * non-empty, so it starts as "" rather than null.
     */
    private String noticeText = "";

    /**
     * Set after a payment page is opened in the browser. On the next onResume it forces a fresh
     * bill request, and requestBillDetail clears it so that reply includes payment info again.
     */
    private boolean pendingRedirect = false;

    private View compareListButton;

    private TabLayout billCombineTabLayout;

    public BillFragment() {
        // screenName is the screen id that every Analytics.logEvent call in this fragment reports
        // against.
        screenName = "AP_BILL";
    }

    /**
     * Reload path used when the spinner picks a number: draws the cached bill for selectedContract
     * or requests it. In a separate step it requests payment history only if none is cached, so
     * one can come from cache while the other goes to the network. selectedContract is
     * dereferenced first and must be set.
     */
    private void loadCachedBill() {

        BillParser parser = (BillParser) AppHelper.memoryCache.get(selectedContract.msisdn);

        if (parser == null) {
            requestContractBill();
        } else {
            showBill(parser);
        }

        {
            PaymentHistoryResponse response = (PaymentHistoryResponse) AppHelper.bitmapCache.get(selectedContract.msisdn);
            if (response == null)
                requestPaymentHistory();
        }
    }

    /**
     * Requests the logged-in number's own bill from AppSession fields; the reply comes back under
     * id 5019. Example: after a browser payment pendingRedirect is true, so paymentInfoRequested
     * is reset and showPaymentInfo goes out as "Y". A later call with no redirect sends "N",
     * because the previous call left the flag true.
     */
    private void requestBillDetail() {
        if (pendingRedirect) {
            AppHelper.paymentInfoRequested = false;
            pendingRedirect = false;
        }

        showLoading("讀取資訊中...");

        // The inner object holds the fields. It is serialised, encrypted with
        // AppHelper.aesEncrypt, and sent as "data" in an outer object with moduleName, which is
        // the same envelope every request here uses.
        JSONObject jsonobj = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            jsonobj.put("msisdn", AppSession.msisdn);
            jsonobj.put("contractId", AppSession.contractId);
            jsonobj.put("acctId", AppSession.acctId);
            jsonobj.put("custId", AppSession.custId);
            jsonobj.put("custType", AppSession.custType);
            jsonobj.put("displayNickname", AppSession.displayNickname);
            jsonobj.put("isMainMsisdn", AppSession.isMainMsisdn ? "Y" : "N");

            if (AppHelper.paymentInfoRequested) {
                jsonobj.put("showPaymentInfo", "N");
            } else {
                jsonobj.put("showPaymentInfo", "Y");
            }

            jsonobj.put("showBillingDetail", "Y");
            jsonobj.put("loginMsisdn", AppSession.msisdn);
            jsonobj.put("billingCycle", AppSession.billingCycle);
            jsonobj.put("channel", "APP");
            jsonobj.put("osType", "2");

            String cryptStr = AppHelper.aesEncrypt("YOUR_KEY_16BYTES", "YOUR_KEY_16BYTES", jsonobj.toString());
            json.put("moduleName", "app");
            json.put("data", cryptStr);

            // billRequested is what onResume checks before trusting a cached bill. Setting it here
            // marks that a bill request has gone out this session.
            AppHelper.paymentInfoRequested = true;
            AppHelper.billRequested = true;

        } catch (JSONException e) {
        }

        // The reply is handled in onApiResult, where ids 5019 and 5156 share the same BillParser
        // path.
        ApiClient.sendRequest(5019, this, ApiUrls.getBillInfoByContractUrl(), "POST", json, null);
    }


    /**
     * Requests the bill for whatever contract is selected, such as another number from the
     * spinner. It always asks for payment info and detail, takes the billing cycle and
     * isMainMsisdn string from the profile itself, and adds renewStatus. It returns before showing
     * the loading overlay when no contract is chosen.
     */
    private void requestContractBill() {

        if (selectedContract == null) {
            return;
        }

        showLoading("讀取資訊中...");

        JSONObject jsonobj = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            jsonobj.put("msisdn", selectedContract.msisdn);
            jsonobj.put("contractId", selectedContract.contractId);
            jsonobj.put("acctId", selectedContract.acctId);
            jsonobj.put("custId", selectedContract.custId);
            jsonobj.put("custType", selectedContract.custType);
            jsonobj.put("isMainMsisdn", selectedContract.isMainMsisdn);
            jsonobj.put("displayNickname", AppSession.displayNickname);
            // AppSession.renewInfo is dereferenced here, so it must be populated before a contract
            // bill is requested.
            jsonobj.put("renewStatus", AppSession.renewInfo.renewStatus);
            jsonobj.put("showPaymentInfo", "Y");
            jsonobj.put("showBillingDetail", "Y");
            jsonobj.put("billingCycle", selectedContract.billingCycle);
            jsonobj.put("loginMsisdn", AppSession.msisdn);
            jsonobj.put("channel", "APP");
            jsonobj.put("osType", "2");

            String cryptStr = AppHelper.aesEncrypt("YOUR_KEY_16BYTES", "YOUR_KEY_16BYTES", jsonobj.toString());
            json.put("moduleName", "app");
            json.put("data", cryptStr);

            AppHelper.paymentInfoRequested = true;
            AppHelper.billRequested = true;

        } catch (JSONException e) {
        }

        // Reply id 5156, parsed together with 5019 in onApiResult.
        ApiClient.sendRequest(5156, this, ApiUrls.getBillInfoByContractUrl(), "POST", json, null);
    }


    /**
     * Requests payment records for the selected msisdn and account. The reply (id 5157) is parsed
     * and stored in bitmapCache under that msisdn but not drawn. The list shows it only when the
     * history tab is selected.
     */
    private void requestPaymentHistory() {

        if (selectedContract == null) {
            return;
        }

        showLoading("讀取資訊中...");

        JSONObject jsonobj = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            jsonobj.put("msisdn", selectedContract.msisdn);
            jsonobj.put("acctId", selectedContract.acctId);
            jsonobj.put("channel", "APP");
            jsonobj.put("osType", "2");

            String cryptStr = AppHelper.aesEncrypt("YOUR_KEY_16BYTES", "YOUR_KEY_16BYTES", jsonobj.toString());
            json.put("moduleName", "app");
            json.put("data", cryptStr);

        } catch (JSONException e) {

        }

        ApiClient.sendRequest(5157, this, ApiUrls.getEbillPaymentHistoryUrl(), "POST", json, null);
    }


    /**
     * Requests the numbers under this customer. The reply (id 5155) fills the spinner only when it
     * parses as a success. bindViews calls this only when AppHelper.customerProfile holds nothing
     * yet.
     */
    private void requestMsisdnList() {
        showLoading("讀取資訊中...");

        JSONObject jsonobj = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            jsonobj.put("msisdn", AppSession.msisdn);
            jsonobj.put("custId", AppSession.custId);
            jsonobj.put("custType", AppSession.custType);
            jsonobj.put("contractId", AppSession.contractId);
            jsonobj.put("isMainMsisdn", AppSession.isMainMsisdn ? "Y" : "N");
            jsonobj.put("channel", "APP");
            jsonobj.put("osType", "2");

            String cryptStr = AppHelper.aesEncrypt("YOUR_KEY_16BYTES", "YOUR_KEY_16BYTES", jsonobj.toString());
            json.put("moduleName", "app");
            json.put("data", cryptStr);

        } catch (JSONException e) {

        }

        ApiClient.sendRequest(5155, this, ApiUrls.getBillingCustListUrl(), "POST", json, null);
    }


    /**
     * Runs once from onViewCreated. It looks up views, wires the payment, notice and compare
     * buttons to onClick, and decides whether a number switcher is needed. Because it may send a
     * request, the loading overlay can appear before onResume runs.
     */
    private void bindViews(View v) {

        billListView = (SingleExpandListView) v.findViewById(R.id.billListView);

        msisdnSpinner = (Spinner) v.findViewById(R.id.billMsisdnSpinner);

        billingCycleText = (TextView) v.findViewById(R.id.billingCycle);
        totalNeedPayText = (TextView) v.findViewById(R.id.totalNeedPay);
        payDeadlineText = (TextView) v.findViewById(R.id.payDeadline);
        payInfoLayout = (ViewGroup) v.findViewById(R.id.payInfoLayout);
        billingInfoLayout = (ViewGroup) v.findViewById(R.id.billingInfo);
        billCombineLayout = (ViewGroup) v.findViewById(R.id.billCombineLayout);
        errorWebView = (WebView) v.findViewById(R.id.errorMessage);

        msisdnLayout = (LinearLayout) v.findViewById(R.id.billMsisdnLayout);

        creditCardLayout = (LinearLayout) v.findViewById(R.id.creditCardLinearLayout);
        creditCardLayout.setOnClickListener(this);
        transferLayout = (LinearLayout) v.findViewById(R.id.transferLinearLayout);
        transferLayout.setOnClickListener(this);
        payAtStoreLayout = (LinearLayout) v.findViewById(R.id.payAtStoreLinearLayout);
        payAtStoreLayout.setOnClickListener(this);

        billProjectLayout = (LinearLayout) v.findViewById(R.id.billProjectLayout);

        noticeButton = (LinearLayout) v.findViewById(R.id.billNoticeButton);
        noticeButton.setOnClickListener(this);

        creditCardImage = (ImageView) v.findViewById(R.id.creditCardImage);
        transferImage = (ImageView) v.findViewById(R.id.transferImage);
        payAtStoreImage = (ImageView) v.findViewById(R.id.payAtStoreImage);
        creditCardText = (TextView) v.findViewById(R.id.creditCardText);
        transferText = (TextView) v.findViewById(R.id.transferText);
        payAtStoreText = (TextView) v.findViewById(R.id.payAtStoreText);

        billMessageText = (TextView) v.findViewById(R.id.billMessage);

        billProjectName = (TextView) v.findViewById(R.id.billProjectName);

        fastPayMessage = (TextView) v.findViewById(R.id.fastPayMessage);

        // The fast-pay message is set only when both the config and its fastPay entry exist;
        // otherwise the layout's own text stays.
        if (AppHelper.appConfig != null) {
            if (AppHelper.appConfig.fastPay != null) {
                fastPayMessage.setText(AppHelper.appConfig.fastPay.message);
            }
        }

        billCombineTabLayout = (TabLayout) v.findViewById(R.id.billCombineTabLayout);
        billCombineTabLayout.addOnTabSelectedListener(this);

        if (billCombineTabLayout != null) {

            // When the host MyBillActivity was opened for payment history, tab 1 is selected one
            // second later through a Handler. That selection fires onTabSelected, which shows
            // cached history or empties the list if none has arrived yet.
            if (((Activity) getContext()) instanceof MyBillActivity) {
                if (((MyBillActivity) getContext()).isPaymentHistory) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            billCombineTabLayout.getTabAt(1).select();
                        }
                    }, 1000);

                }
            }

        }

        // The session flag alone decides visibility here. showBill later narrows it to when the
        // selected number is the logged-in one.
        compareListButton = v.findViewById(R.id.blCompareListBtn);
        if (AppSession.showCompareList) {
            compareListButton.setVisibility(View.VISIBLE);
            compareListButton.setOnClickListener(this);
        } else {
            compareListButton.setVisibility(View.GONE);
        }

        // custType "1" hides the number switcher entirely. Other types use the profile list
        // already held by AppHelper or fetch it.
        if (AppSession.custType.equals("1")) {
            msisdnLayout.setVisibility(View.GONE);
        } else {
            CustomerProfileResponse response = AppHelper.customerProfile;

            if (response == null) {
                requestMsisdnList();
            } else {
                showMsisdnSpinner(response);
            }
        }
    }

    /**
     * Draws a parsed bill. It first hides the message, tabs, billing summary, error view and
     * project row so nothing from the previous number lingers, then reveals parts by outcome. A
     * success with an empty billingMessage shows the summary and list, a success with a message
     * shows that message as HTML, and a failure shows the server message or a default text.
     */
    private void showBill(BillParser parser) {

        noticeText = parser.notice;


        billMessageText.setVisibility(View.GONE);
        billCombineTabLayout.setVisibility(View.GONE);
        billingInfoLayout.setVisibility(View.GONE);
        errorWebView.setVisibility(View.GONE);
        billProjectLayout.setVisibility(View.GONE);


        // The compare-list button applies only when the logged-in number's own bill is shown. For
        // any other number it is hidden again.
        if (AppSession.showCompareList && AppSession.msisdn.equals(selectedContract.msisdn)) {
            compareListButton.setVisibility(View.VISIBLE);
            compareListButton.setOnClickListener(this);
        } else {
            compareListButton.setVisibility(View.GONE);
        }

        if (parser.isSuccess()) {

            // The project name is the session's own, so it is shown only for the logged-in number.
            // For others the row stays hidden from the reset above.
            if (AppSession.msisdn.equals(selectedContract.msisdn)) {
                billProjectLayout.setVisibility(View.VISIBLE);
                billProjectName.setText(AppSession.projectName);
            }

            BillInfo billInfo = parser.billInfo;

            if (billInfo.billingMessage.isEmpty()) {
                payInfoLayout.setVisibility(View.VISIBLE);
                billCombineTabLayout.setVisibility(View.VISIBLE);
                // Forces the bill tab as the current tab so the tab strip matches the bill list
                // set a few lines below.
                billCombineTabLayout.getTabAt(0).select();

                // The payment summary appears only when showPayment is "Y". Otherwise
                // billingInfoLayout stays hidden, but the bill list below is still built.
                if (billInfo.showPayment.equals("Y")) {
                    billingInfoLayout.setVisibility(View.VISIBLE);
                    billingCycleText.setText(billInfo.billingCycle + "日");

                    // totDebt goes through AppHelper.parseIntSafe and is shown with
                    // AppHelper.formatInt after a "$". The same int drives the payment-enable
                    // decision below.
                    int totalPay = AppHelper.parseIntSafe(billInfo.totDebt);
                    totalNeedPayText.setText("$" + AppHelper.formatInt(totalPay));


                    try {

                        // dueDate is read as yyyyMMdd and shown as MM/dd. Calendar.MONTH counts
                        // from zero, so a March due date gives 2, which prints as "03". Any parse
                        // failure falls to the catch, which shows the raw string instead.
                        Calendar cal = Calendar.getInstance();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                        cal.setTime(sdf.parse(billInfo.dueDate));

                        String time = String.format("%02d", cal.get(Calendar.MONTH) + 1) + "/" + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));

                        payDeadlineText.setText(time);
                    } catch (Exception e) {
                        payDeadlineText.setText(billInfo.dueDate);
                    }

                    //判斷是否可立即繳款
                    if (totalPay > 0 && billInfo.showPaymentButton.equals("Y")) {
                        highlightPaymentMethod(true);
                        setPaymentClickable(true);
                    } else if ((totalPay > 0 && billInfo.showPaymentButton.equals("N")) || totalPay <= 0) {
                        highlightPaymentMethod(false);
                        setPaymentClickable(false);
                    }
                }


                // With no bill entries the whole combine section is hidden rather than showing an
                // empty list.
                if (parser.bills.size() > 0) {
                    billCombineLayout.setVisibility(View.VISIBLE);
                    BillItemAdapter adapter = new BillItemAdapter(getContext(), parser.bills);
                    billListView.setAdapter(adapter);
                } else {
                    billCombineLayout.setVisibility(View.GONE);
                }

            } else {

                payInfoLayout.setVisibility(View.GONE);

                // A null base URL with text/html renders the server's billingMessage as markup in
                // the web view in place of the payment summary.
                errorWebView.loadDataWithBaseURL(null, billInfo.billingMessage, "text/html", "utf-8", null);
                errorWebView.setVisibility(View.VISIBLE);
            }

        } else {

            // The default message is used only when the server sent an empty one.
            String message = "資料更新中，請稍候再試，謝謝你的支持。";
            if (!parser.message.isEmpty()) {
                message = parser.message;
            }

            errorWebView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
            errorWebView.setVisibility(View.VISIBLE);
            payInfoLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Acts only on a successful response with more than one profile; a single profile hides the
     * switcher. It preselects the position whose msisdn matches the login. Example: profiles [A,
     * B] with B logged in gives setSelection(1).
     */
    private void showMsisdnSpinner(CustomerProfileResponse response) {

        if (response != null && response.isSuccess()) {
            if (response.profiles.size() > 1) {
                msisdnLayout.setVisibility(View.VISIBLE);
                msisdnSpinner.setAdapter(new MsisdnSpinnerAdapter(context, response.profiles));
                for (int i = 0; i < response.profiles.size(); i++) {
                    if (((CustomerProfile) response.profiles.get(i)).msisdn.equals(AppSession.msisdn)) {
                        msisdnSpinner.setSelection(i);
                    }
                }
                msisdnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A selection replaces selectedContract and reloads through the caches.
                        // The analytics call reads currentPageId by casting the host to
                        // MyBillActivity, so it assumes that host.
                        CustomerProfile profile = (CustomerProfile) msisdnSpinner.getAdapter().getItem(position);
                        if (profile != null) {
                            Analytics.logEvent(((MyBillActivity) getContext()).currentPageId, "AA_PAYMENT_SWITCH");
                            selectedContract = profile;
                            loadCachedBill();
                        } else {
                            selectedContract = null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                msisdnLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Toggles clickability of the three payment layouts together. onClick still checks login and
     * main-number status on its own.
     */
    private void setPaymentClickable(boolean state) {

        creditCardLayout.setClickable(state);
        transferLayout.setClickable(state);
        payAtStoreLayout.setClickable(state);

    }


    /**
     * true swaps in the "_b" icons and false the gray ones. The text colour is unbillGray in both
     * branches, so only the icons differ between the two states.
     */
    private void highlightPaymentMethod(boolean state) {

        if (state) {
            payAtStoreImage.setImageResource(R.drawable.icon_barcode_b);
            payAtStoreText.setTextColor(getResources().getColor(R.color.unbillGray));
            creditCardImage.setImageResource(R.drawable.icon_credit_card_b);
            transferImage.setImageResource(R.drawable.icon_atm_b);
            creditCardText.setTextColor(getResources().getColor(R.color.unbillGray));
            transferText.setTextColor(getResources().getColor(R.color.unbillGray));
        } else {
            creditCardImage.setImageResource(R.drawable.icon_gray_credit_card);
            transferImage.setImageResource(R.drawable.icon_gray_atm);
            payAtStoreImage.setImageResource(R.drawable.icon_gray_barcode);
            creditCardText.setTextColor(getResources().getColor(R.color.unbillGray));
            transferText.setTextColor(getResources().getColor(R.color.unbillGray));
            payAtStoreText.setTextColor(getResources().getColor(R.color.unbillGray));
        }

    }


    /**
     * Closes the EventTable opened in onCreate before the base class tears down.
     */
    @Override
    public void onDestroy() {

        requestManager.close();

        super.onDestroy();
    }

    /**
     * On every resume with a login, the default contract is built from AppSession only if none is
     * selected, so a spinner choice survives. The payment options start disabled until showBill
     * enables them. A new request goes out when there is no cached bill, a browser payment is
     * pending, or no bill request has been made. The own number uses requestBillDetail and any
     * other uses requestContractBill.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppSession.isLoggedIn()) {

            if (selectedContract == null) {
                selectedContract = new CustomerProfile();
                selectedContract.msisdn = AppSession.msisdn;
                selectedContract.contractId = AppSession.contractId;
                selectedContract.acctId = AppSession.acctId;
                selectedContract.custId = AppSession.custId;
                selectedContract.billingCycle = AppSession.billingCycle;
                selectedContract.custType = AppSession.custType;
                selectedContract.isMainMsisdn = (AppSession.isMainMsisdn ? "Y" : "N");
            }

            highlightPaymentMethod(false);
            setPaymentClickable(false);

            BillParser parser = (BillParser) AppHelper.memoryCache.get(selectedContract.msisdn);
            PaymentHistoryResponse response = (PaymentHistoryResponse) AppHelper.bitmapCache.get(selectedContract.msisdn);

            if (parser == null || pendingRedirect || (!AppHelper.billRequested)) {
                if (AppSession.msisdn.equals(selectedContract.msisdn)) {
                    requestBillDetail();
                } else {
                    requestContractBill();
                }
            } else {
                showBill(parser);
            }

            // The mask call needs a MyBillActivity host; a failed cast under any other host is
            // swallowed.
            try {
                ((MyBillActivity) getActivity()).showMask();
            } catch (Exception e) {
            }

            // Unlike the bill, payment history is refetched only when nothing is cached, and a
            // pending redirect does not force it.
            if (response == null)
                requestPaymentHistory();

        } else {

            // Without a login, the mask is hidden and a locally built sample bill is drawn through
            // the same showBill path.
            try {
                ((MyBillActivity) getActivity()).hideMask();
            } catch (Exception e) {
            }

            BillParser parser = new BillParser();

            parser.code = "00000";
            parser.billInfo.dueDate = "20170829";
            parser.billInfo.totDebt = "388";
            parser.billInfo.paymentText = "請立即繳款";
            parser.billInfo.showPaymentButton = "Y";

            // Adds six sample entries with i running from 5 down to 0. The digit i+3 is placed
            // inside billDate, so the entries run from 8 down to 3 and the newest comes first.
            for (int i = 5; i >= 0; i--) {

                BillInfo info = new BillInfo();
                info.billDate = "20170" + (i + 3) + "29";

                parser.bills.add(info);
            }

            showBill(parser);

            // After showBill has populated the list, each ExpandPanel child loses its state
            // listener and click handling, so the sample cannot be expanded. Only children present
            // at this moment are affected.
            if (billListView != null) {

                billListView.setOnClickListener(null);

                for (int i = 0; i < billListView.getChildCount(); i++) {

                    if (billListView.getChildAt(i) != null) {

                        if (billListView.getChildAt(i) instanceof ExpandPanel) {
                            ((ExpandPanel) billListView.getChildAt(i)).setOnStateChangeListener(null);
                            ((ExpandPanel) billListView.getChildAt(i)).disableClick();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context is captured before bindViews because showMsisdnSpinner, reached from there,
        // passes it to the spinner adapter.
        context = getContext();

        bindViews(view);
    }

    /**
     * Every reply first hides the loading overlay. Replies 5019 and 5156 are parsed into a
     * BillParser labelled with the selected msisdn and always drawn, so failures reach the error
     * view. Replies 5157 and 5133 are parsed and cached under that msisdn but not drawn. Unknown
     * ids go to the base class.
     */
    @Override
    public void onApiResult(int apiId, HttpResult httpResult) {
        super.hideLoading();

        if (apiId == 5155) {

            CustomerProfileResponse response = new CustomerProfileResponse();

            response.parse(httpResult.body);

            // A failed number-list reply changes nothing, leaving the switcher as bindViews set
            // it.
            if (response.isSuccess()) {
                showMsisdnSpinner(response);
            }

        } else if (apiId == 5019 || apiId == 5156) {

            BillParser parser = new BillParser(selectedContract.msisdn);

            parser.parse(httpResult.body);
            showBill(parser);

        } else if (apiId == 5157 || apiId == 5133) {

            PaymentHistoryResponse response = new PaymentHistoryResponse(selectedContract.msisdn);

            response.parse(httpResult.body);

            AppHelper.bitmapCache.put(selectedContract.msisdn, response);
        } else {
            super.onApiResult(apiId, httpResult);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Payment clicks act only with a login, and only for the main number. A non-main login gets
     * the merged-bill reminder instead.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        Bundle bundle = null;

        switch (v.getId()) {
            case R.id.creditCardLinearLayout:

                if (AppSession.isLoggedIn()) {
                    if (AppSession.isMainMsisdn) {

                        // When a config exists and ctcbMaintain.flag is "Y", a non-cancelable
                        // dialog with the config's maintenance title and message replaces the
                        // payment.
                        if (AppHelper.appConfig == null || (!AppHelper.appConfig.ctcbMaintain.flag.equals("Y"))) {
                            Analytics.logEvent(screenName, "AA_PAY_CREDIT");
                            //非主門號繳款
                            if (!AppSession.msisdn.equals(selectedContract.msisdn)) {
                                if (AppHelper.appConfig != null) {
                                    if (AppHelper.appConfig.fastPay != null) {
                                        AppHelper.openUrl(context, AppHelper.appConfig.fastPay.link, false);
                                    }
                                }
                            } else {
                                if (AppHelper.memoryCache != null) {
                                    BillParser parser = (BillParser) AppHelper.memoryCache.get(AppSession.msisdn);
                                    if (parser != null) {
                                        if (!parser.creditCardPayUrl.isEmpty()) {
                                            AppHelper.openUrlInBrowser(context, parser.creditCardPayUrl);
                                            pendingRedirect = true;
                                        }
                                    }
                                }
                            }
                            // Returning here skips super.onClick for this branch only; the other
                            // cases fall through to it.
                            return;
                        } else {
                            new AlertDialog.Builder(context).setTitle(AppHelper.appConfig.ctcbMaintain.detail)
                                    .setMessage(AppHelper.appConfig.ctcbMaintain.message)
                                    .setNegativeButton(android.R.string.ok, null).setCancelable(false).create().show();
                        }

                    } else {
                        showAlert("提醒", "此門號目前已申請合併帳單，請以主門號登入服務。");
                    }
                }

                break;


            case R.id.transferLinearLayout:

                if (AppSession.isLoggedIn()) {
                    if (AppSession.isMainMsisdn) {

                        // Same flow as the credit-card case, but gated on megaMaintain and using
                        // bankAcctPayUrl. It has no early return, so super.onClick runs afterward.
                        if (AppHelper.appConfig == null || (!AppHelper.appConfig.megaMaintain.flag.equals("Y"))) {
                            Analytics.logEvent(screenName, "AA_PAY_BANK");
                            //非主門號繳款
                            if (!AppSession.msisdn.equals(selectedContract.msisdn)) {
                                if (AppHelper.appConfig != null) {
                                    if (AppHelper.appConfig.fastPay != null) {
                                        AppHelper.openUrl(context, AppHelper.appConfig.fastPay.link, false);
                                    }
                                }
                            } else {
                                if (AppHelper.memoryCache != null) {
                                    BillParser parser = (BillParser) AppHelper.memoryCache.get(AppSession.msisdn);
                                    if (parser != null) {
                                        if (!parser.bankAcctPayUrl.isEmpty()) {
                                            AppHelper.openUrlInBrowser(context, parser.bankAcctPayUrl);
                                            pendingRedirect = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            new AlertDialog.Builder(context).setTitle(AppHelper.appConfig.megaMaintain.detail)
                                    .setMessage(AppHelper.appConfig.megaMaintain.message)
                                    .setNegativeButton(android.R.string.ok, null).setCancelable(false).create().show();
                        }

                    } else {
                        showAlert("提醒", "此門號目前已申請合併帳單，請以主門號登入服務。");
                    }
                }

                break;
            case R.id.payAtStoreLinearLayout:

                if (AppSession.isLoggedIn()) {
                    if (AppSession.isMainMsisdn) {
                        Analytics.logEvent(screenName, "AA_PAY_BARCODE");
                        // The barcode payment has no maintenance check. It hands selectedContract
                        // to PayWithBarCodeActivity under "custProfile" and starts it through the
                        // host BaseActivity with request code 100, so the result returns to the
                        // activity.
                        intent = new Intent(context, PayWithBarCodeActivity.class);
                        bundle = new Bundle();
                        bundle.putSerializable("custProfile", selectedContract);
                        intent.putExtras(bundle);
                        ((BaseActivity) context).startActivityForResult(intent, 100);
                    } else {
                        showAlert("提醒", "此門號目前已申請合併帳單，請以主門號登入服務。");
                    }
                }

                break;
            case R.id.billNoticeButton:
                // The notice dialog opens only when the last drawn bill carried notice text.
                if (!noticeText.isEmpty()) {
                    showDialog("注意事項", noticeText, null);
                }
                break;

            case R.id.blCompareListBtn:
                Analytics.logEvent(screenName, "AA_BL");
                intent = new Intent(getContext(), BlCompareListActivity.class);
                startActivity(intent);
                break;

        }


        // Every click, including ids not handled above, is also passed to the base class.
        super.onClick(v);
    }

    /**
     * Tab 0 rebuilds the bill adapter from memoryCache and tab 1 the history adapter from
     * bitmapCache, each only on a successful cached response. A missing or failed response falls
     * through to a null adapter, emptying the list. Any other position returns with the list
     * untouched.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            Analytics.logEvent(screenName, "AA_BIL_CDR");
            BillParser billParser = (BillParser) AppHelper.memoryCache.get(selectedContract.msisdn);
            if (billParser != null && billParser.isSuccess()) {
                BillItemAdapter adapter = new BillItemAdapter(getContext(), billParser.bills);
                billListView.setAdapter(adapter);
                return;
            }
        } else if (tab.getPosition() == 1) {
            Analytics.logEvent(screenName, "AA_PAY_HIS");
            PaymentHistoryResponse response = (PaymentHistoryResponse) AppHelper.bitmapCache.get(selectedContract.msisdn);
            if (response != null && response.isSuccess()) {
                PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(getContext(), response.records);
                billListView.setAdapter(adapter);
                return;
            }
        } else {
            return;
        }

        billListView.setAdapter(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The EventTable is built before super.onCreate and uses getContext, so the fragment must
        // already be attached.
        requestManager = new EventTable(new DatabaseHelper(getContext()));

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment framework adds the returned view to the container
        // itself.
        View result = inflater.inflate(R.layout.fragment_bill, container, false);

        return result;
    }

    /**
     * Adapter for the history tab. Its constructor makes the fragment's billMessageText visible;
     * BillItemAdapter hides it again, so the message shows only while history is listed.
     */
    class PaymentHistoryAdapter implements ExpandAdapter {

        private List payments;
        private Context context;

        public PaymentHistoryAdapter(Context context, List data) {
            this.context = context;
            payments = data;
            billMessageText.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindView(View view, int position) {

            TextView institutionText = (TextView) view.findViewById(R.id.paymentHistory_institution);
            TextView paymentChannelText = (TextView) view.findViewById(R.id.paymentHistory_paymentChannel);
            TextView payAmtText = (TextView) view.findViewById(R.id.paymentHistory_payAmt);

            institutionText.setText("");
            paymentChannelText.setText("");
            payAmtText.setText("");

            PaymentRecord p = (PaymentRecord) payments.get(position);

            institutionText.setText(p.institution);
            paymentChannelText.setText(p.paymentChannel);
            payAmtText.setText("$" + AppHelper.formatNumberString(p.payAmount));

            Analytics.logEvent(screenName, "AA_PAY_HIS_" + p.payDate);
        }

        @Override
        public String getTitle(int position) {
            PaymentRecord p = (PaymentRecord) payments.get(position);

            String title = "";

            try {
                title = "繳款日期：" + p.payDate;
            } catch (Exception e) {
            }

            return title;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.item_payment_history, null);
        }

        @Override
        public int getCount() {

            if (payments == null) {
                return 0;
            } else {
                return payments.size();
            }

        }
    }


    /**
     * Adapter for the bill tab. Each entry expands into summary figures plus a dynamically built
     * breakdown of charges.
     */
    class BillItemAdapter implements ExpandAdapter {
        private List items;
        private Context context;

        public BillItemAdapter(Context context, List data) {
            this.context = context;
            items = data;
            billMessageText.setVisibility(View.GONE);
        }

        @Override
        public void bindView(View view, int position) {

            LinearLayout billInfoLayout = (LinearLayout) view.findViewById(R.id.itemBillInfoLayout);
            TextView msisdnText = (TextView) view.findViewById(R.id.itemMsisdn);
            TextView billingDateText = (TextView) view.findViewById(R.id.itemBillingDate);
            TextView currentAddedText = (TextView) view.findViewById(R.id.itemCurrentAdded);
            TextView currentPayText = (TextView) view.findViewById(R.id.itemCurrentPay);
            TextView payDeadlineDayText = (TextView) view.findViewById(R.id.itemPayDeadlineDay);
            TextView prePayDoneText = (TextView) view.findViewById(R.id.itemPrePayDone);
            TextView preMustPayText = (TextView) view.findViewById(R.id.itemPreMustPay);
            TextView detailText = (TextView) view.findViewById(R.id.billItemDetailText);
            TextView mpDetailText = (TextView) view.findViewById(R.id.billItemMpDetailText);

            TextView infoText = (TextView) view.findViewById(R.id.itemInfo);
            TextView combineMessageText = (TextView) view.findViewById(R.id.itemCombineMessage);


            ViewGroup itemInfoLayout = (LinearLayout) view.findViewById(R.id.billItemLayout);(itemInfoLayout).removeAllViews();
            billInfoLayout.setVisibility(View.VISIBLE);

            msisdnText.setText("");
            billingDateText.setText("");
            currentAddedText.setText("");
            currentPayText.setText("");
            payDeadlineDayText.setText("");
            prePayDoneText.setText("");
            preMustPayText.setText("");
            detailText.setText("");
            mpDetailText.setText("");
            infoText.setText("");

            combineMessageText.setVisibility(View.GONE);

            BillInfo b = (BillInfo) items.get(position);

            Analytics.logEvent(screenName, "AA_BIL_CDR_" + b.billDate);


            // A non-empty combineNote replaces the whole figures block with just the note.
            // Html.fromHtml uses FROM_HTML_MODE_COMPACT on API 24 and later and the older overload
            // below that.
            if(!b.combineNote.isEmpty()){

                combineMessageText.setText(
                        Build.VERSION.SDK_INT>=24?Html.fromHtml(b.combineNote,Html.FROM_HTML_MODE_COMPACT):Html.fromHtml(b.combineNote)
                );

                combineMessageText.setVisibility(View.VISIBLE);
                billInfoLayout.setVisibility(View.GONE);


            }else{

                combineMessageText.setVisibility(View.GONE);
                billInfoLayout.setVisibility(View.VISIBLE);

                // The number shown is the selected contract's, masked by AppHelper.maskDigits, and
                // is the same for every bill entry.
                msisdnText.setText(AppHelper.maskDigits(selectedContract.msisdn));

                billingDateText.setText(b.billDate);

                currentAddedText.setText("$" + AppHelper.formatNumberString(b.curBalance));
                currentPayText.setText("$" + AppHelper.formatNumberString(b.curPayment));
                payDeadlineDayText.setText(b.dueDate);
                prePayDoneText.setText("$" + AppHelper.formatNumberString(b.prePaid));
                preMustPayText.setText("$" + AppHelper.formatNumberString(b.preBalance));


                infoText.setText( Build.VERSION.SDK_INT>=24?Html.fromHtml(b.billingNote,Html.FROM_HTML_MODE_COMPACT):Html.fromHtml(b.billingNote)

                );
                // The detail text is shown when showDetail is "Y". It becomes a link only for
                // LINK_TYPE with a non-empty URL; otherwise the listener is cleared so a reused
                // view keeps no earlier link.
                if (b.showDetail.equals("Y")) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(b.detailText);
                    if (b.detailType.equals(BillInfo.LINK_TYPE) && !b.detailUrl.isEmpty()) {
                        final BillInfo info = b;
                        detailText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Analytics.logClick(Analytics.BILL_DETAIL);

                                AppHelper.openUrl(context, info.detailUrl, false);
                            }
                        });
                    } else {
                        detailText.setOnClickListener(null);
                    }
                } else {
                    detailText.setVisibility(View.GONE);
                }

                // The mp detail line is also gated on showDetail, with its own type and URL
                // deciding whether it is a link.
                if (b.showDetail.equals("Y")) {
                    mpDetailText.setVisibility(View.VISIBLE);
                    mpDetailText.setText(b.mpDetailText);
                    if (b.mpDetailType.equals(BillInfo.LINK_TYPE) && !b.mpDetailUrl.isEmpty()) {
                        final BillInfo info = b;
                        mpDetailText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Analytics.logClick(Analytics.BILL_MP_DETAIL);
                                AppHelper.openUrl(context, info.mpDetailUrl, false);
                            }
                        });
                    } else {
                        mpDetailText.setOnClickListener(null);
                    }
                } else {
                    mpDetailText.setVisibility(View.GONE);
                }

                // Builds the breakdown in three levels: a header row per event source with a fixed
                // amount caption, a plain text line per charge group, and a title/value row per
                // charge item. Example: one source with two groups of three items adds 1 + 2 + 6 =
                // 9 views.
                for (int j = 0; j < b.eventSources.size(); j++) {

                    EventSourceGroup eg = (EventSourceGroup) b.eventSources.get(j);

                    LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_bill_item_row, itemInfoLayout, false);
                    TextView textView1 = (TextView) row.findViewById(R.id.title);
                    TextView textView2 = (TextView) row.findViewById(R.id.value);



                    // Indents the header 20dp with 3dp above and below, converted by
                    // AppHelper.dpToPx. The group lines below use the same padding so they align.
                    textView1.setPadding(AppHelper.dpToPx(context, 20.0f), AppHelper.dpToPx(context, 3.0f),0,AppHelper.dpToPx(context, 3.0f));

                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.middleTextSize));
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.middleTextSize));


                    textView1.setText(eg.eventSource);
                    textView2.setText("金額(元)");

                    itemInfoLayout.addView(row);

                    for (int k = 0; k < eg.chargeGroups.size(); k++) {

                        ChargeGroup cg = (ChargeGroup) eg.chargeGroups.get(k);
                        TextView chargeTypeText = new TextView(context);
                        chargeTypeText.setTextColor(Color.BLACK);
                        chargeTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.middleTextSize));

                        chargeTypeText.setPadding(AppHelper.dpToPx(context, 20.0f), AppHelper.dpToPx(context, 3.0f),0,AppHelper.dpToPx(context, 3.0f));


                        chargeTypeText.setText("" + cg.itemGroupName);

                        itemInfoLayout.addView(chargeTypeText);

                        for (int m = 0; m < cg.items.size(); m++) {

                            ChargeItem item = (ChargeItem) cg.items.get(m);

                            LinearLayout row2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_bill_item_row, itemInfoLayout, false);
                            TextView textView3 = (TextView) row2.findViewById(R.id.title);
                            TextView textView4 = (TextView) row2.findViewById(R.id.value);

                            textView3.setText(item.itemDesc);

                            String total = "";

                            try {
                                // Amounts are formatted with up to two decimals and no trailing
                                // zeros, so "12.50" shows as 12.5 and "100.0" as 100. A value that
                                // does not parse as a double is shown as received.
                                DecimalFormat decimalFormat = new DecimalFormat("#.##");

                                double totalDouble = Double.parseDouble(item.revenueMny);

                                total = decimalFormat.format(totalDouble);

                            } catch (Exception e) {
                                total = item.revenueMny;
                            }

                            textView4.setText("$" + total);


                            itemInfoLayout.addView(row2);
                        }
                    }
                }
            }
        }

        /**
         * Takes the first four characters of billDate as the year and the next two as the month,
         * joined with the 年 and 月 markers. A billDate shorter than six characters throws inside
         * the try and leaves the title empty.
         */
        @Override
        public String getTitle(int position) {
            BillInfo b = (BillInfo) items.get(position);

            String title = "";

            try {
                title = b.billDate.substring(0, 4) + "年" + b.billDate.subSequence(4, 6) + "月";
            } catch (Exception e) {
            }

            return title;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            // Inflated with no parent; SingleExpandListView is left to place the returned view.
            return inflater.inflate(R.layout.item_bill_detail_info, null);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }
    }

}
