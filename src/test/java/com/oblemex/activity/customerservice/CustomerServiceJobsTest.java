/*
 * Robolectric tests that drive the customer-service screens against the in-process backend, each
 * test opening a screen, clicking and typing into its views, then checking the alert, toast or
 * started intent that follows and, where it matters, the account data the backend holds
 * afterwards. The small static helpers share one piece of state, the last alert read, so a test
 * calls alert() to wait for and read each new alert before positive() confirms it. Login, screen
 * opening, waiting and request history come from the AppTest base class.
 */
package com.oblemex.activity.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.SimApplicationResponse;
import app.util.AppHelper;
import backend.Backend;
import support.AppTest;

/** Jobs H1-H8: the customer-service menu and the screens it and the app's links open. */
public class CustomerServiceJobsTest extends AppTest {

    /**
     * Last alert returned by alert(); positive() clicks on it, and alert() skips it so the same
     * dialog is never read twice.
     */
    private static Dialog seen;

    /** Waits for a new alert (not the progress dialog) and returns its message. */
    private static String alert() {
        // ProgressDialog extends AlertDialog, so it has to be excluded by hand; the identity check
        // against seen makes the wait last until a different dialog appears, which lets a test
        // read two alerts in a row even when they carry the same text.
        waitUntil(() -> ShadowDialog.getLatestDialog() != seen && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        seen = ShadowDialog.getLatestDialog();
        // The message is read from the framework's standard message view of the alert.
        return ((TextView) seen.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses the confirm button of the alert last read by alert(), so it must be called after
     * alert().
     */
    private static void positive() {
        ((AlertDialog) seen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sets the text directly, with no key events, so any formatting the screen applies shows up
     * only once it reads the field.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens step 2 with what step 1 hands on for the number waiting for activation. */
    private static NumberActiveExecuteActivity activationStep2() {
        // The customer ID is already upper case and the number matches the activation account used
        // elsewhere in these tests.
        SimApplicationResponse pending = new SimApplicationResponse();
        pending.msisdn = "0955666777";
        pending.custId = "D423456789";
        pending.channel = "APP";
        pending.appliedNo = "AP20251120001";
        pending.simType = SimApplicationResponse.TYPE_SINGLE;
        pending.needSim = true;
        // Handed over through the static field rather than the intent, and set before the screen
        // is opened so it is in place when the screen starts.
        NumberActiveExecuteActivity.pendingData = pending;
        return open(NumberActiveExecuteActivity.class, new Intent());
    }

    /** The menu entry with this title on the customer-service screen. */
    private static View entry(CustomerServiceActivity menu, String title) {
        // Only the first child group of the list is searched, and titles must match exactly; an
        // unknown title fails the test with an AssertionError.
        ViewGroup groups = menu.findViewById(R.id.customerServiceList);
        ViewGroup group = (ViewGroup) groups.getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.service_title_text_view)).getText().toString())) {
                // The clickable layout inside the row is returned, not the row itself, since that
                // is where the click handler sits.
                return row.findViewById(R.id.itemLayout);
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void menuOpensBasicServicesWhoseListEndsAtTheRefusal() throws Exception {
        homeAfterLogin("0912345678", "abc123");
        CustomerServiceActivity menu = open(CustomerServiceActivity.class, new Intent());
        entry(menu, "基本服務").performClick();
        Intent next = nextStarted(menu);
        assertEquals(BasicServiceActivity.class.getName(), next.getComponent().getClassName());

        BasicServiceActivity basic = open(BasicServiceActivity.class, next);
        // The backend refuses the service-list request, so the screen shows this refusal and the
        // list stays empty.
        assertEquals("無法解讀的請求", alert());
        assertEquals(0, ((ViewGroup) basic.findViewById(R.id.basicservicelistview)).getChildCount());
        // The refusal leaves the account untouched: the first service's status is still 0.
        assertEquals("0", Backend.account("0912345678").getJSONArray("basicServices").getJSONObject(0).getString("status"));
    }

    @Test
    public void menuSendsALoggedOutUserToLoginOrToTheOpenPage() {
        startApp();
        CustomerServiceActivity menu = open(CustomerServiceActivity.class, new Intent());
        entry(menu, "基本服務").performClick();
        // A logged-out user gets a login prompt titled by this text instead of a new screen.
        assertEquals("請先登入或註冊", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());

        // The FAQ entry needs no login and hands the page to a browser through ACTION_VIEW.
        entry(menu, "常見問題").performClick();
        Intent browser = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example/faq", browser.getDataString());
    }

    @Test
    public void volteAppliesThenCancels() throws Exception {
        // The faked manufacturer and model make the screen show the friendly phone name awaited
        // below.
        ShadowBuild.setManufacturer("Example");
        ShadowBuild.setModel("EX-4G01");
        homeAfterLogin("0912345678", "abc123");
        CustomerServiceActivity menu = open(CustomerServiceActivity.class, new Intent());
        entry(menu, "VoLTE").performClick();
        VoLteActivity volte = open(VoLteActivity.class, nextStarted(menu));
        TextView model = volte.findViewById(R.id.volte_phone_model);
        // The model name is filled in later, so the test waits for it rather than reading it at
        // once.
        waitUntil(() -> model.getText().toString().equals("範例 4G 手機"));
        View submit = volte.findViewById(R.id.volte_submit);
        assertEquals("同意並申裝VoLTE服務", ((TextView) submit).getText().toString());
        assertEquals(View.GONE, volte.findViewById(R.id.volte_cancel).getVisibility());

        // Submitting before ticking the agreement box is refused with a prompt starting with this
        // text.
        submit.performClick();
        assertTrue(alert().startsWith("請勾選"));
        volte.findViewById(R.id.volteCheckbox).performClick();
        submit.performClick();
        // The confirmation text is taken from the app config, so the test stays valid if the
        // config wording changes.
        assertEquals(AppHelper.appConfig.volte.alertMsg, alert());
        positive();
        assertEquals("已為你送出，稍後將以簡訊通知申裝結果", alert());
        // The backend records the application as code 026; the cancel below turns it into 033.
        assertEquals("026", Backend.account("0912345678").getString("volte"));

        // Reopening reads the new status, so the cancel button becomes visible and the status
        // reads as applied.
        volte = open(VoLteActivity.class, new Intent());
        View cancel = volte.findViewById(R.id.volte_cancel);
        waitUntil(() -> cancel.getVisibility() == View.VISIBLE);
        assertEquals("已申裝", ((TextView) volte.findViewById(R.id.volte_apply_status)).getText().toString());
        cancel.performClick();
        assertEquals("確定要退租原範例電信VoLTE服務？", alert());
        positive();
        assertEquals("退租成功！\n待收到簡訊通知後停止本服務。", alert());
        assertEquals("033", Backend.account("0912345678").getString("volte"));
    }

    @Test
    public void volteContractShowsItsText() {
        homeAfterLogin("0912345678", "abc123");
        VolteContractContentActivity contract = open(VolteContractContentActivity.class, new Intent());
        String text = ((TextView) contract.findViewById(R.id.textView1)).getText().toString();
        // The contract text is the whole asset file, unchanged.
        assertEquals(AppHelper.readAssetText(contract, "volte.txt"), text);
        assertTrue(text.contains("VoLTE"));
    }

    @Test
    public void activationCheckEndsAtTheRefusal() throws Exception {
        startApp();
        NumberActiveCheckActivity check = open(NumberActiveCheckActivity.class, new Intent());
        check.findViewById(R.id.numberActiveCheck).performClick();
        // An empty number or ID is rejected before any request is sent.
        assertEquals("請完整輸入證號與門號", alert());

        type(check, R.id.numberActivePhone, "0955666777");
        type(check, R.id.numberActiveCustomerId, "d423456789");
        check.findViewById(R.id.numberActiveCheck).performClick();
        assertEquals("無法解讀的請求", alert());
        // The lower-case ID typed above is shown upper-cased after the check.
        assertEquals("D423456789", ((EditText) check.findViewById(R.id.numberActiveCustomerId)).getText().toString());
        // The refused check leaves the activation undone.
        assertEquals("N", Backend.account("0955666777").getJSONObject("activation").getString("done"));
    }

    @Test
    public void activationExecuteChecksTheSimAndActivates() throws Exception {
        startApp();
        NumberActiveExecuteActivity execute = activationStep2();
        assertEquals("請輸入SIM卡末5碼", ((TextView) execute.findViewById(R.id.numberActiveExecuteSimText)).getText().toString());

        // With the SIM field empty, the submit gets the same error as a wrong SIM.
        execute.findViewById(R.id.numberActiveExecuteSubmit).performClick();
        assertEquals("SIM卡資料錯誤，請重新輸入", alert());
        // 34567 is the ending the backend accepts for this number's SIM; 11111 is refused in a
        // later test.
        type(execute, R.id.numberActiveExecuteSim, "34567");
        execute.findViewById(R.id.numberActiveExecuteSubmit).performClick();
        assertEquals("門號開通申請已受理，約30分鐘後生效", alert());
        assertEquals("Y", Backend.account("0955666777").getJSONObject("activation").getString("done"));
        // After success the app keeps the activated number for later use.
        assertEquals("0955666777", AppHelper.getNumberExecuteMsisdn(execute));
    }

    @Test
    public void guestOrderLookupShowsAndReadsItsMessages() throws Exception {
        startApp();
        OrderQueryActivity query = open(OrderQueryActivity.class, new Intent());
        query.findViewById(R.id.orderQueryCheck).performClick();
        assertEquals("請完整輸入訂單編號與證號", alert());

        type(query, R.id.orderQueryNumber, "EC20251101001");
        type(query, R.id.orderQueryCustomerId, "e523456789");
        query.findViewById(R.id.orderQueryCheck).performClick();
        // The controller is kept so that the screen can be recreated below.
        ActivityController<OrderMessageActivity> shown =
                Robolectric.buildActivity(OrderMessageActivity.class, nextStarted(query)).setup();
        ExpandableListView list = shown.get().findViewById(R.id.orderMessageExpandableListView);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // Expanding the only group marks its message read: the test waits until a read request
        // carrying sequence 9001 has been sent.
        waitUntil(() -> requests("/message/read").stream()
                .anyMatch(params -> "9001".equals(params.optJSONArray("seqs").optString(0))));

        // A rotation rebuilds the screen, which still shows the messages.
        shown.recreate();
        // The recreated screen is not closing, and its rebuilt list still holds the one group.
        assertFalse(shown.get().isFinishing());
        list = shown.get().findViewById(R.id.orderMessageExpandableListView);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void backEndRefusalsOfAnOrderAndASimAreShown() throws Exception {
        startApp();
        OrderQueryActivity query = open(OrderQueryActivity.class, new Intent());
        type(query, R.id.orderQueryNumber, "EC20251101001");
        type(query, R.id.orderQueryCustomerId, "A123456789");
        query.findViewById(R.id.orderQueryCheck).performClick();
        // The same order number with a different ID is refused by the backend with this mismatch
        // message.
        assertEquals("訂單編號與證號不符", alert());

        NumberActiveExecuteActivity execute = activationStep2();
        type(execute, R.id.numberActiveExecuteSim, "11111");
        execute.findViewById(R.id.numberActiveExecuteSubmit).performClick();
        assertEquals("SIM卡資料錯誤，請重新輸入", alert());
        // The rejected SIM leaves the activation undone.
        assertEquals("N", Backend.account("0955666777").getJSONObject("activation").getString("done"));
    }

    @Test
    public void orderSearchAndClubOpenTheirPages() {
        MainActivity main = homeAfterLogin("0912345678", "abc123");
        OrderSearchActivity search = open(OrderSearchActivity.class, new Intent());
        // Opening the order search screen starts the browser straight away, with no click.
        Intent browser = nextStarted(search);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/order", browser.getDataString());

        // The deep link's action value picks the club screen, which then loads the club page in
        // its WebView.
        AppHelper.handleDeepLink(main, "tstarcs://?action=tclub", "");
        TclubActivity club = open(TclubActivity.class, nextStarted(main));
        WebView web = club.findViewById(R.id.web_webview);
        assertEquals("https://club.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void numberLookupChecksTheNumberThenEndsAtTheRefusal() {
        startApp();
        QueryPhoneNumberTypeActivity lookup = open(QueryPhoneNumberTypeActivity.class, new Intent());
        View search = lookup.findViewById(R.id.query_number_search);
        search.performClick();
        // An empty number is caught first, with a toast rather than an alert.
        assertEquals("請輸入欲查詢的門號", ShadowToast.getTextOfLatestToast());
        type(lookup, R.id.query_number_auto, "091234567");
        search.performClick();
        // Nine digits are rejected as a bad format; the ten-digit number below passes this check.
        assertEquals("請輸入正確格式的門號", ShadowToast.getTextOfLatestToast());

        type(lookup, R.id.query_number_auto, "0912345678");
        search.performClick();
        assertEquals("無法解讀的請求", alert());
        // After the refusal the call button stays hidden.
        assertEquals(View.GONE, lookup.findViewById(R.id.call).getVisibility());
    }

    @Test
    public void ticketQueryByIdEndsAtTheRefusal() {
        homeAfterLogin("0912345678", "abc123");
        QueryTicketActivity tickets = open(QueryTicketActivity.class, new Intent());
        ((Spinner) tickets.findViewById(R.id.spinner1)).setSelection(2);
        // Idling the main looper lets the spinner's selection listener run before the button is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tickets.findViewById(R.id.button1).performClick();
        // This prompt ends with a newline as the screen builds it, so the test compares it
        // exactly.
        assertEquals("請輸入案件編號\n", alert());

        type(tickets, R.id.editText1, "T20251101001");
        tickets.findViewById(R.id.button1).performClick();
        assertEquals("系統忙碌中，請稍候再試。", alert());
        // The busy reply leaves the results layout with no rows.
        assertEquals(0, ((ViewGroup) tickets.findViewById(R.id.linearLayout3)).getChildCount());
    }
}
