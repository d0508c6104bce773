/*
 * Covers the billing side of the app: the account hub, the bill screen and its tabs, merged bills,
 * unbilled usage, applied value-added services, plan comparison and the guest mask. Each test
 * reaches its screen through footer tabs and clicks as a user would (myPackage, myBill and
 * appliedServices chain those steps), then reads the rendered text with text, texts and titles and
 * checks Backend's request log or account state. Tests that alter a Backend account do so before
 * opening the screen, so the first answers already reflect the change.
 */
package com.oblemex.activity.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.bill.mybill.AddValueService;
import com.oblemex.activity.bill.mybill.BlCompareListActivity;
import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.main.ApplyServiceActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.SvcActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.activity.mypackage.UnbillDetailActivity;
import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppHelper;
import app.util.DeviceInfo;

import backend.Backend;
import support.AppTest;

/** Jobs E1-E9: the account hub, bills, payment history, merged bills, usage, value-added services, plan comparison, guest mask. */
public class BillJobsTest extends AppTest {

    /** Logs in the postpaid account and opens the account hub from the footer. */
    private static MyPackageActivity myPackage() {
        // Footer tab 3 is the account hub; tab 1, used below, is the services tab.
        return footerTab(homeAfterLogin("0912345678", "abc123"), 3, MyPackageActivity.class);
    }

    /** Opens the bills from the hub's bill card and waits for the bill to show. */
    private static MyBillActivity myBill() {
        MyPackageActivity hub = myPackage();
        hub.findViewById(R.id.myBillTitleLayout).performClick();
        MyBillActivity bill = open(MyBillActivity.class, nextStarted(hub));
        // The amount starts empty and gains its "$" prefix only when the bill answer arrives, so
        // the prefix marks a loaded bill.
        waitUntil(() -> text(bill, R.id.totalNeedPay).startsWith("$"));
        return bill;
    }

    /** Opens the applied services as the user does: services tab, the group with one applied, its notice. */
    private static AddValueService appliedServices() {
        ApplyServiceActivity apply = footerTab(homeAfterLogin("0912345678", "abc123"), 1,
                ApplyServiceActivity.class);
        ViewGroup groups = apply.findViewById(R.id.svgGroupList);
        // Groups load asynchronously; child 0 is the group that holds the applied service.
        waitUntil(() -> groups.getChildCount() > 0);
        groups.getChildAt(0).findViewById(R.id.myTstarSvcLayout).performClick();
        SvcActivity svc = open(SvcActivity.class, nextStarted(apply));
        svc.findViewById(R.id.appliedNoticeArea).performClick();
        return open(AddValueService.class, nextStarted(svc));
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views under view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Subtrees that are not visible are skipped whole, so hidden labels never enter the
        // expected lists; text views with empty text are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first, with a view's own text before its children's, which gives the reading order
        // the assertions list.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The title of each panel of an expandable list (child 0 of each panel is its header). */
    private static List<String> titles(ViewGroup list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child must be a panel with an expandTitle view, or the cast of a null view
            // fails.
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.expandTitle)).getText().toString());
        }
        return out;
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists yet, so waitUntil conditions can compare
        // without a null check.
        return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void hubShowsTheMemberCardAndEndsItsAccountCallsAtTheRefusal() {
        MyPackageActivity hub = myPackage();
        // The hub's account calls end when the refusal dialog appears; the member card is then
        // read from the login data.
        waitUntil(() -> latestMessage().equals("無法解讀的請求"));
        assertEquals("小明", text(hub, R.id.myTstarName));
        // The number is masked to its first five digits, three stars and its last two: 0912345678
        // shows as 09123***78.
        assertEquals("09123***78", text(hub, R.id.myTstarMsisdn));
        assertEquals("4G 599 吃到飽", text(hub, R.id.myTstarContractName));
        assertEquals("P100001", text(hub, R.id.myTstarCardPid));
        BitmapDrawable barcode = (BitmapDrawable) ((ImageView) hub.findViewById(R.id.myTstarCardBarcode)).getDrawable();
        // The barcode is drawn to the full screen width.
        assertEquals(DeviceInfo.getScreenWidth(), barcode.getBitmap().getWidth());
        assertEquals("", text(hub, R.id.totalNeedPay));
        assertNull(((RecyclerView) hub.findViewById(R.id.last_flow)).getAdapter());
        // With the calls refused, the amount stays empty, the flow list has no adapter and the
        // bill request is never sent.
        assertTrue(requests("billing/bill/info/byContract").isEmpty());

        // The service tab swaps the visible layout without sending the OTT request.
        hub.findViewById(R.id.myTstarTabService).performClick();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.myTstarServiceLayout).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.myTstarBasicManagerLayout).getVisibility());
        assertTrue(requests("vas/ott/svc6_0").isEmpty());
    }

    @Test
    public void thisMonthsBillShowsWhatIsOwedAndWhenWithPayWaysOpen() {
        MyBillActivity bill = myBill();
        assertEquals("$688", text(bill, R.id.totalNeedPay));
        assertEquals("12/05", text(bill, R.id.payDeadline));
        assertEquals("05日", text(bill, R.id.billingCycle));
        assertEquals("4G 599 吃到飽", text(bill, R.id.billProjectName));
        assertTrue(bill.findViewById(R.id.creditCardLinearLayout).isClickable());
        // The bill request carries the login number as msisdn.
        assertEquals("0912345678", requests("billing/bill/info/byContract").get(0).optString("msisdn"));
    }

    @Test
    public void pastBillsOpenToTheirItemisedCharges() {
        MyBillActivity bill = myBill();
        ViewGroup list = bill.findViewById(R.id.billListView);
        assertEquals(Arrays.asList("2025年11月", "2025年10月"), titles(list));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("$688", text(bill, R.id.itemCurrentAdded));
        assertEquals("2025/12/05", text(bill, R.id.itemPayDeadlineDay));
        // The expanded bill's visible texts in depth-first order: column headings, then each
        // section heading followed by item and amount.
        assertEquals(Arrays.asList("行動電話", "金額(元)", "月租費", "4G 599 月租費", "$599", "加值服務", "影音串流", "$89"),
                texts(bill.findViewById(R.id.billItemLayout)));
    }

    @Test
    public void paymentHistoryTabListsThePayments() {
        MyBillActivity bill = myBill();
        waitUntil(() -> AppHelper.bitmapCache.get("0912345678") != null);
        ((TabLayout) bill.findViewById(R.id.billCombineTabLayout)).getTabAt(1).select();
        ViewGroup list = bill.findViewById(R.id.billListView);
        assertEquals(Arrays.asList("繳款日期：2025/11/02"), titles(list));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("範例銀行", text(bill, R.id.paymentHistory_institution));
        assertEquals("信用卡", text(bill, R.id.paymentHistory_paymentChannel));
        assertEquals("$599", text(bill, R.id.paymentHistory_payAmt));
    }

    @Test
    public void mergedBillSwitchesToTheOtherNumbersBill() throws Exception {
        // A merged bill: the login number's customer also holds 0922333444 (paid up).
        Backend.account("0912345678").put("custType", "2");
        Backend.account("0922333444").put("custId", "A123456789");
        MyBillActivity bill = myBill();
        Spinner spinner = bill.findViewById(R.id.billMsisdnSpinner);
        waitUntil(() -> spinner.getAdapter() != null);
        assertEquals(View.VISIBLE, bill.findViewById(R.id.billMsisdnLayout).getVisibility());
        assertEquals(2, spinner.getAdapter().getCount());

        spinner.setSelection(1);
        // $0 shows once the second number's bill loads, as that account owes nothing.
        waitUntil(() -> text(bill, R.id.totalNeedPay).equals("$0"));
        JSONObject asked = requests("billing/bill/info/byContract").stream()
                .filter(r -> r.optString("msisdn").equals("0922333444")).findFirst().orElseThrow();
        // The request for the other number still names the logged-in number as loginMsisdn.
        assertEquals("0912345678", asked.optString("loginMsisdn"));
        // With nothing owed, card payment is not clickable and the plan-comparison button is
        // hidden.
        assertFalse(bill.findViewById(R.id.creditCardLinearLayout).isClickable());
        assertEquals(View.GONE, bill.findViewById(R.id.blCompareListBtn).getVisibility());
    }

    @Test
    public void unbilledUsageEndsAtTheRefusal() {
        // Nothing in the built app opens this screen (its caller is left out): opened as that caller would.
        loginAndLand("0912345678", "abc123");
        UnbillDetailActivity unbill = open(UnbillDetailActivity.class, new Intent());
        // dataPlan being set marks the end of the screen's load; both usage layouts stay empty and
        // the usage request is never sent.
        waitUntil(() -> AppHelper.dataPlan != null);
        assertEquals(0, ((ViewGroup) unbill.findViewById(R.id.unbillDetailDataLayout)).getChildCount());
        assertEquals(0, ((ViewGroup) unbill.findViewById(R.id.unbillDetailVoiceLayout)).getChildCount());
        assertTrue(requests("billing/unbill/usageVolNew").isEmpty());
    }

    @Test
    public void appliedServiceIsCancelledAndTheEmptyListGoesBackToTheHub() {
        AddValueService vas = appliedServices();
        assertEquals("影音串流", text(vas, R.id.add_value_service_title));
        assertTrue(texts(vas.findViewById(R.id.add_value_service_content_layout)).contains("月租費"));

        vas.findViewById(R.id.add_value_service_cancel).performClick();
        assertEquals("確定要取消影音串流?", latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> latestMessage().equals("影音串流已取消"));
        // The only applied service is gone, leaving the account's list empty.
        assertTrue(Backend.appliedServices("0912345678").isEmpty());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MyPackageActivity.class.getName(), nextStarted(vas).getComponent().getClassName());
        assertTrue(vas.isFinishing());
    }

    @Test
    public void planComparisonOpensTheCheapestPlanForThisUsage() {
        MyBillActivity bill = myBill();
        bill.findViewById(R.id.blCompareListBtn).performClick();
        BlCompareListActivity compare = open(BlCompareListActivity.class, nextStarted(bill));
        ViewGroup list = compare.findViewById(R.id.singleExpandListView1);
        waitUntil(() -> list.getChildCount() == 3);
        // Each title is the plan name, three spaces and its estimated monthly cost; the 599 plan
        // has the lowest estimate.
        assertEquals(Arrays.asList("4G 399   $704", "4G 599 吃到飽   $599", "5G 999 吃到飽   $999"), titles(list));
        // Only the panel at index 1, the cheapest plan, shows the expand icon, and its details are
        // open.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.expandTitleIcon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.expandTitleIcon).getVisibility());
        List<String> open = texts(list.getChildAt(1).findViewById(R.id.bl_detail_list));
        // The open panel's last two texts are the estimate label and its amount.
        assertEquals(Arrays.asList("預估月付", "599元"), open.subList(open.size() - 2, open.size()));
    }

    @Test
    public void guestSeesTheLoginMaskOverTheHub() {
        // startApp without a login leaves a guest, so the hub shows the login mask.
        MyPackageActivity hub = footerTab(startApp(), 3, MyPackageActivity.class);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.unLoginMaskLayout).getVisibility());
        assertEquals(Arrays.asList("登入", "申辦門號"), texts(hub.findViewById(R.id.unLoginMaskLayout)).subList(0, 2));
        hub.findViewById(R.id.unBillMaskLoginBtn).performClick();
        Intent next = nextStarted(hub);
        assertEquals(LoginCheckMsisdnActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with page 12; getIntExtra defaults to 0, so a missing extra
        // fails this check.
        assertEquals(12, next.getIntExtra("page", 0));
    }

    @Test
    public void billNotYetIssuedShowsTheMessageInsteadOfAmounts() throws Exception {
        // An empty bill list makes the current bill unissued.
        Backend.account("0912345678").put("bills", new JSONArray());
        MyPackageActivity hub = myPackage();
        hub.findViewById(R.id.myBillTitleLayout).performClick();
        MyBillActivity bill = open(MyBillActivity.class, nextStarted(hub));
        WebView error = bill.findViewById(R.id.errorMessage);
        // The message is loaded into the WebView with loadDataWithBaseURL, whose data the shadow
        // records.
        waitUntil(() -> shadowOf(error).getLastLoadDataWithBaseURL() != null);
        assertEquals("本期尚未出帳", shadowOf(error).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, bill.findViewById(R.id.payInfoLayout).getVisibility());
        assertEquals(View.GONE, bill.findViewById(R.id.billCombineTabLayout).getVisibility());
    }

    @Test
    public void cancellingAServiceTheBackEndNoLongerHasShowsItsRefusal() throws Exception {
        AddValueService vas = appliedServices();
        // The applied list is emptied after the screen has loaded, so the cancel request targets a
        // service the back end no longer lists.
        Backend.account("0912345678").put("appliedServices", new JSONArray());
        vas.findViewById(R.id.add_value_service_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> latestMessage().equals("您未申辦影音串流"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the not-applied dialog finishes the screen.
        waitUntil(vas::isFinishing);
    }
}
