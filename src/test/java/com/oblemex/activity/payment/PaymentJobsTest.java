/*
 * Tests the payment paths from the bill page and the pages it opens: credit card on an outside
 * payment page, the 3-D Secure result and a load failure, bank and store payments that the back
 * end refuses, paying for another number on the same bill, and card automatic debit. The bill page
 * is built with an ActivityController so tests can pause and resume it and watch the amount
 * refresh. Backend.payments maps order ids to whether each order is paid. Tests that edit account
 * data restore it in finally, since the back-end state outlives the test.
 */
package com.oblemex.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.customerservice.DirectDebitWithCreditCardActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import api.CustomerProfile;
import app.util.AppHelper;
import app.util.AppSession;
import backend.Backend;
import support.AppTest;

/** Jobs F1-F5: pay by credit card, from a bank account, at a store; card automatic debit; pay for another number. */
public class PaymentJobsTest extends AppTest {

    /** Opens the bill page as a deep link to "billing" does, and waits for the amount due. */
    private static ActivityController<MyBillActivity> billPage(String due) {
        MainActivity home = homeAfterLogin("0912345678", "abc123");
        // The "billing" deep link starts MyBillActivity. It is built through a controller so tests
        // can drive pause and resume, and the helper returns only once the total shows the given
        // due text.
        AppHelper.navigateTo(home, "billing", "", false);
        ActivityController<MyBillActivity> page = Robolectric.buildActivity(MyBillActivity.class, nextStarted(home)).setup();
        TextView total = page.get().findViewById(R.id.totalNeedPay);
        waitUntil(() -> total.getText().toString().equals(due));
        return page;
    }

    private static boolean hasOrder(String kind) {
        for (String id : Backend.payments().keySet()) {
            // Ids are matched on the kind set between dashes, so BANK matches an id containing
            // "-BANK-" but not one that only begins with BANK.
            if (id.contains("-" + kind + "-")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void payByCreditCardShowsPaidOnlyOnceThePaymentIsMade() {
        ActivityController<MyBillActivity> page = billPage("$688");
        page.get().findViewById(R.id.creditCardLinearLayout).performClick();
        Intent browser = nextStarted(page.get());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent carries the order id as a query parameter, and the back end must hold
        // that order as unpaid.
        String order = browser.getData().getQueryParameter("order");
        assertEquals(Boolean.FALSE, Backend.payments().get(order));

        // Back from the payment page without paying: still owed.
        int asked = requests("billing/bill/info/byContract").size();
        page.pause().resume();
        TextView total = page.get().findViewById(R.id.totalNeedPay);
        waitUntil(() -> requests("billing/bill/info/byContract").size() > asked);
        waitUntil(() -> total.getText().toString().equals("$688"));

        // Once the order is marked paid, the next resume must refresh the total to zero.
        assertTrue(Backend.markPaid(order));
        page.get().findViewById(R.id.creditCardLinearLayout).performClick();
        nextStarted(page.get());
        page.pause().resume();
        waitUntil(() -> total.getText().toString().equals("$0"));
    }

    /** The 3-D Secure page for the signed-in number, as the card payment opens it. */
    private static PayWithCredit3DActivity securePage() {
        // The profile is built from the signed-in session and marked as the main number. The
        // static pageHtml is set before opening so the page has content to load.
        CustomerProfile profile = new CustomerProfile();
        profile.msisdn = AppSession.msisdn;
        profile.contractId = AppSession.contractId;
        profile.acctId = AppSession.acctId;
        profile.custId = AppSession.custId;
        profile.custType = AppSession.custType;
        profile.isMainMsisdn = "Y";
        profile.billingCycle = AppSession.billingCycle;
        PayWithCredit3DActivity.pageHtml = "<html><body>3-D Secure</body></html>";
        return open(PayWithCredit3DActivity.class,
                new Intent().putExtra("custProfile", profile).putExtra("cno", "4111111111111111"));
    }

    @Test
    public void securePaymentResultEndsAtTheRefusal() {
        homeAfterLogin("0912345678", "abc123");
        int before = Backend.requests().size();
        PayWithCredit3DActivity secure = securePage();
        WebView web = secure.findViewById(R.id.web_webview);
        // The client must claim the custom-scheme URL carrying action paymentOK instead of letting
        // the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "exampleapp://?action=paymentOK"));
        // The bill check and the auto-debit query are refused: back to where the payment started.
        waitUntil(secure::isFinishing);
        assertEquals(null, shadowOf(secure).getNextStartedActivity());
        assertTrue(AppHelper.needRefreshBill);
        // Only requests sent after the page opened are checked. None may reach a billing or
        // direct-debit path, and no order may end up paid.
        for (JSONObject request : Backend.requests().subList(before, Backend.requests().size())) {
            assertFalse(request.toString(), request.optString("path").contains("/rest/billing/") || request.optString("path").contains("directDebit"));
        }
        assertTrue(Backend.payments().values().stream().noneMatch(Boolean::booleanValue));
    }

    @Test
    public void securePageThatFailsToLoadIsLeftWithBack() {
        homeAfterLogin("0912345678", "abc123");
        PayWithCredit3DActivity secure = securePage();
        WebView web = secure.findViewById(R.id.web_webview);
        // An ERROR_CONNECT reported to the client, then a back key down and up, must finish the
        // activity.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "", "https://pay.example/3d");
        secure.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        secure.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(secure.isFinishing());
    }

    @Test
    public void payFromABankAccountEndsAtTheRefusal() {
        homeAfterLogin("0912345678", "abc123");
        open(PayWithBankActivity.class, new Intent());
        waitUntil(() -> showing("系統忙碌中，請稍候再試。"));
        // After the refusal, no order containing BANK may exist.
        assertFalse(hasOrder("BANK"));
    }

    @Test
    public void payAtAStoreEndsAtTheRefusal() {
        ActivityController<MyBillActivity> page = billPage("$688");
        page.get().findViewById(R.id.payAtStoreLinearLayout).performClick();
        Intent store = nextStarted(page.get());
        open(PayWithBarCodeActivity.class, store);
        waitUntil(() -> showing("系統忙碌中，請稍候再試。"));
        assertFalse(hasOrder("STORE"));
    }

    @Test
    public void payForAnotherNumberOpensFastPay() throws Exception {
        // A customer with two numbers on one bill: the second number still owes its bill.
        JSONObject first = Backend.account("0912345678");
        JSONObject second = Backend.account("0922333444");
        JSONObject secondBill = second.getJSONArray("bills").getJSONObject(0);
        // The three edits put both numbers under one customer, so the bill page lists two numbers.
        // The finally block restores them and clears the cached customerProfile so later tests
        // load it afresh.
        first.put("custType", "2");
        second.put("custId", first.getString("custId"));
        secondBill.put("mnyPay", "0");
        try {
            ActivityController<MyBillActivity> page = billPage("$688");
            Spinner numbers = page.get().findViewById(R.id.billMsisdnSpinner);
            waitUntil(() -> numbers.getCount() == 2);
            // The spinner's order is not fixed, so the other number's index is found from the
            // first item's msisdn.
            int other = ((CustomerProfile) numbers.getItemAtPosition(0)).msisdn.equals("0922333444") ? 0 : 1;
            numbers.setSelection(other);
            TextView total = page.get().findViewById(R.id.totalNeedPay);
            waitUntil(() -> total.getText().toString().equals("$999"));
            page.get().findViewById(R.id.creditCardLinearLayout).performClick();
            Intent fastPay = nextStarted(page.get());
            assertEquals("https://pay.example/fastpay", fastPay.getDataString());
        } finally {
            first.put("custType", "1");
            second.put("custId", "B223456789");
            secondBill.put("mnyPay", "999");
            AppHelper.customerProfile = null;
        }
    }

    @Test
    public void cardAutoDebitOpensTheConfiguredPage() {
        MainActivity home = homeAfterLogin("0912345678", "abc123");
        AppHelper.navigateTo(home, "creditCardTransfer", "", false);
        // The "creditCardTransfer" link opens the debit activity, which must start WebViewActivity
        // at the direct-debit address and finish itself.
        DirectDebitWithCreditCardActivity debit = open(DirectDebitWithCreditCardActivity.class, nextStarted(home));
        assertEquals(WebViewActivity.class.getName(), nextStarted(debit).getComponent().getClassName());
        assertTrue(WebViewActivity.url.startsWith("https://pay.example/directdebit"));
        assertTrue(debit.isFinishing());
    }
}
