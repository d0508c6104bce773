/*
 * Walks the roaming screens for a logged-in postpaid account and checks the results in Backend's
 * account JSON. Before each test the device is put on a mobile network. dialog waits for an alert
 * whose message contains a text, shown picks the latest such alert still showing, and press clicks
 * a button and then idles the main looper so the click's follow-up runs. overview opens the
 * overview page for an intentAction extra. booking builds applications whose times are relative to
 * now in GMT+8, so the page state does not depend on the day the test runs.
 */
package roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.customerservice.roaming.RoamingActivity;
import com.oblemex.activity.customerservice.roaming.RoamingAppliedChangeActivity;
import com.oblemex.activity.customerservice.roaming.RoamingApplyOverviewActivity;
import com.oblemex.activity.customerservice.roaming.RoamingCountryPickActivity;
import com.oblemex.activity.customerservice.roaming.web.RoamingActionPageActivity;
import com.oblemex.activity.login.LoginActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppSession;
import backend.Backend;
import support.AppTest;

/** Roaming jobs (J1-J7): daily roaming, data roaming, WiFi rental, the overviews and the action page. */
public class RoamingJobsTest extends AppTest {

    /** Waits for a shown dialog whose message holds text, and returns it. */
    static Dialog dialog(String text) {
        // A one-element array because the lambda can only capture effectively final locals; it
        // keeps the dialog that shown returned.
        Dialog[] found = new Dialog[1];
        try {
            waitUntil(() -> (found[0] = shown(text)) != null);
        } catch (AssertionError e) {
            // On timeout the failure lists every dialog ever shown, as showing-flag:message, or
            // its class name when it has no message view.
            StringBuilder seen = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(android.R.id.message);
                seen.append(d.isShowing()).append(':').append(m == null ? d.getClass().getName() : m.getText()).append(" | ");
            }
            throw new AssertionError("no dialog \"" + text + "\"; shown: " + seen);
        }
        return found[0];
    }

    /** The latest such dialog still showing (earlier tests' dialogs may still be listed). */
    static Dialog shown(String text) {
        Dialog latest = null;
        // The loop does not stop at the first match, so the last matching dialog in shown order
        // wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            // contains lets a multi-line message match by one part, such as the confirmation that
            // starts with the chosen country.
            if (d.isShowing() && m != null && m.getText().toString().contains(text)) {
                latest = d;
            }
        }
        return latest;
    }

    /** Clicks a dialog's button (DialogInterface.BUTTON_*), whichever AlertDialog class it is. */
    static void press(Dialog d, int which) {
        // Both the androidx and the platform AlertDialog are handled. DatePickerDialog extends the
        // platform one, so it can be pressed too; any other dialog type fails the cast.
        View b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        // Fails the test when the asked-for button is not visible on this dialog.
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        // The button's handlers and the dismissal run from the main looper, so the next step sees
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops at nothing the app started before: the next started activity is the one a step starts. */
    static void drainStarted() {
        // Each call removes one intent from the queue; the loop ends when none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Logs in the postpaid account that has a roaming booking. */
    static void loggedIn() {
        loginAndLand("0912345678", "abc123");
    }

    @Before
    public void onMobileNetwork() {
        mobileNetwork();
    }

    /** The device is on a mobile network, as a phone abroad is (Robolectric's network has no type name). */
    static void mobileNetwork() {
        // Arguments are the state, TYPE_MOBILE, subtype 0, available, and connected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /**
     * The account's roaming applications; tests read them by index.
     */
    static JSONArray roaming(String msisdn) throws Exception {
        return Backend.account(msisdn).getJSONArray("roaming");
    }

    @Test
    public void applyDailyRoamingForAPickedCountry() throws Exception {
        loggedIn();
        // Built through a controller so the test can pause and resume the page later, as a return
        // from the country picker would.
        ActivityController<RoamingActivity> c = Robolectric.buildActivity(RoamingActivity.class).setup();
        RoamingActivity roaming = c.get();
        TextView rate = roaming.findViewById(R.id.roaming_rates_text);
        // The submit reads the type (contract answer) and the start hour (country-list answer).
        waitUntil(() -> ((Spinner) roaming.findViewById(R.id.roaming_type_spinner)).getAdapter() != null
                && ((Spinner) roaming.findViewById(R.id.roaming_apply_hour_spinner)).getAdapter() != null);

        roaming.findViewById(R.id.roaming_submit_button).performClick();
        // Submitting with no country chosen gives this prompt; pressing positive only dismisses
        // it.
        press(dialog("請選擇申請國家"), DialogInterface.BUTTON_POSITIVE);

        roaming.findViewById(R.id.roaming_country_text).performClick();
        RoamingCountryPickActivity pick = open(RoamingCountryPickActivity.class, nextStarted(roaming));
        ListView list = (ListView) ((android.view.ViewGroup) pick.findViewById(R.id.baseContainer)).getChildAt(0);
        // Row 0 is Japan in the country list; choosing it finishes the picker.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(pick.isFinishing());
        // Pausing and resuming stands for the return from the picker; after it the page shows the
        // chosen country and its daily rate.
        c.pause().resume();
        assertEquals("日本", ((TextView) roaming.findViewById(R.id.roaming_country_text)).getText().toString());
        assertEquals("$299/日", rate.getText().toString());

        ((Spinner) roaming.findViewById(R.id.roaming_type_spinner)).setSelection(1);
        // The type selection callback is posted, so idling applies it before the submit.
        shadowOf(Looper.getMainLooper()).idle();
        roaming.findViewById(R.id.roaming_submit_button).performClick();
        press(dialog("你已選擇【日本】"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("申請成功"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(roaming.isFinishing());
        // Index 1: the new application comes after the account's existing booking at index 0.
        JSONObject added = roaming("0912345678").getJSONObject(1);
        assertEquals("JP", added.getString("countryId"));
        assertEquals("A", added.getString("status"));
    }

    @Test
    public void switchDataRoamingOn() throws Exception {
        loggedIn();
        RoamingActivity roaming = open(RoamingActivity.class, new Intent());
        CheckBox status = roaming.findViewById(R.id.roaming_status_checkbox);
        // The checkbox is shown once the data-roaming status has loaded, and it starts unchecked.
        waitUntil(() -> status.getVisibility() == View.VISIBLE);
        assertFalse(status.isChecked());

        roaming.findViewById(R.id.roaming_status_btn).performClick();
        press(dialog("確認開啟國際漫遊數據服務?"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("數據漫遊已開啟"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(roaming.isFinishing());
        // Backend records the switch as dataRoaming "Y".
        assertEquals("Y", Backend.account("0912345678").getString("dataRoaming"));
    }

    /** The WiFi form's key literals can't encrypt: its first call is refused and nothing is ordered. */
    @Test
    public void rentWifiDeviceEndsAtTheRefusal() throws Exception {
        loggedIn();
        RoamingApplyOverviewActivity overview = overview("wifiApply");
        Button apply = overview.findViewById(R.id.applyWifi);
        waitUntil(() -> apply.isShown());
        apply.performClick();
        Intent next = nextStarted(overview);
        assertEquals("wifiApply", next.getStringExtra("intentAction"));
        RoamingActivity roaming = open(RoamingActivity.class, next);
        // The page opens straight into this refusal dialog, from the first call that fails.
        press(dialog("無法解讀的請求"), DialogInterface.BUTTON_POSITIVE);

        roaming.findViewById(R.id.roaming_wifi_submit_button).performClick();
        // Submitting the empty form lists all three missing fields in one message.
        dialog("請選擇國家\n請選擇返台日\n請選擇取機機場");
        assertEquals(0, Backend.account("0912345678").getJSONArray("wifiOrders").length());
        for (JSONObject request : Backend.requests()) {
            // No request path ends in wifi/info or wifi/apply, so nothing reached the order calls.
            assertFalse(request.getString("path").matches(".*wifi/(info|apply)"));
        }
    }

    @Test
    public void cancelABookedDailyRoaming() throws Exception {
        loggedIn();
        // Replaces the account's list with one booking in state "R" that starts three days from
        // now and lasts five days.
        Backend.account("0912345678").put("roaming", new JSONArray().put(booking("R0009", "R", 3 * DAY, "5")));
        RoamingActivity roaming = open(RoamingActivity.class, new Intent());
        shadowOf(roaming).clickMenuItem(R.id.roamingApplyOverview);
        RoamingApplyOverviewActivity overview = open(RoamingApplyOverviewActivity.class, nextStarted(roaming));
        waitUntil(() -> overview.findViewById(R.id.roaming_cancel_button) != null);
        View card = overview.findViewById(R.id.roaming_applied_table);
        assertEquals("預約中", ((TextView) overview.findViewById(R.id.roaming_state_text)).getText().toString());
        // A booking in state "R" shows cancel but not change.
        assertEquals(View.GONE, overview.findViewById(R.id.roaming_change_button).getVisibility());
        assertTrue(card.isShown());

        overview.findViewById(R.id.roaming_cancel_button).performClick();
        press(dialog("是否取消日租漫遊服務預約?"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("日租漫遊服務已取消"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(overview.isFinishing());
        // The overview finishes with result code 2000.
        assertEquals(2000, shadowOf(overview).getResultCode());
        assertEquals("C", roaming("0912345678").getJSONObject(0).getString("status"));
    }

    @Test
    public void changeTheEndDateOfAnActiveRoaming() throws Exception {
        loggedIn();
        // An active booking, state "A", that started one day ago and runs ten days, so the change
        // button is shown.
        Backend.account("0912345678").put("roaming", new JSONArray().put(booking("R0010", "A", -DAY, "10")));
        RoamingApplyOverviewActivity overview = overview("AA_ROAMING");
        waitUntil(() -> overview.findViewById(R.id.roaming_change_button) != null
                && overview.findViewById(R.id.roaming_change_button).isShown());
        overview.findViewById(R.id.roaming_change_button).performClick();
        RoamingAppliedChangeActivity change = open(RoamingAppliedChangeActivity.class, nextStarted(overview));
        assertEquals("日本", ((TextView) change.findViewById(R.id.roaming_change_country)).getText().toString());

        change.findViewById(R.id.roaming_change_submit).performClick();
        // Submitting with no date gives this prompt; the negative button dismisses it.
        press(dialog("請選擇到期日期"), DialogInterface.BUTTON_NEGATIVE);

        change.findViewById(R.id.roaming_change_date_picker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Today plus five days in GMT+8. Calendar's month is zero-based, which is what updateDate
        // expects.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        day.add(Calendar.DATE, 5);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // All three conversions read the same Calendar, so this gives the picked day as yyyy/MM/dd
        // with the fixed "08:00".
        String expiry = String.format("%1$tY/%1$tm/%1$td 08:00", day);
        change.findViewById(R.id.roaming_change_submit).performClick();
        press(dialog("異動到期日期\n" + expiry), DialogInterface.BUTTON_POSITIVE);
        press(dialog("到期日已變更"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());
        // The new expiry is stored exactly as the confirmation showed it.
        assertEquals(expiry, roaming("0912345678").getJSONObject(0).getString("expiryTime"));
    }

    @Test
    public void cancelAWifiOrder() throws Exception {
        loggedIn();
        // Seeds one open order in the account's wifiOrders.
        Backend.account("0912345678").getJSONArray("wifiOrders").put(new JSONObject().put("orderId", "W0001")
                .put("country", "日本").put("machineType", "4G").put("qty", "1").put("arrivalDate", "2030/01/05")
                .put("price", "199").put("amount", "995").put("statusText", "預約成功").put("statusMessage", "")
                .put("editable", "Y"));
        RoamingApplyOverviewActivity list = overview("wifi");
        waitUntil(() -> list.findViewById(R.id.roaming_wifi_cancel_button) != null);
        // The return time shown is one day after the order's arrivalDate, at 17:00.
        assertEquals("2030/01/06 17:00", ((TextView) list.findViewById(R.id.roaming_wifi_return_date_text)).getText().toString());

        list.findViewById(R.id.roaming_wifi_cancel_button).performClick();
        press(dialog("確定要取消此筆WiFi分享器預約"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("WiFi分享器預約已取消"), DialogInterface.BUTTON_POSITIVE);
        // After the cancel the list reloads; the apply button shows again once no order is left.
        waitUntil(() -> list.findViewById(R.id.applyWifi).isShown());
        assertEquals(0, Backend.account("0912345678").getJSONArray("wifiOrders").length());
    }

    /** The action page sends a logged-out user to log in, then on to the my-package page. */
    @Test
    public void roamingActionPageAfterLogin() throws Exception {
        startApp();
        // Clears the intents started during app start, so nextStarted(page) gives only what this
        // page starts.
        drainStarted();
        RoamingActionPageActivity page = open(RoamingActionPageActivity.class, new Intent());
        // The page first starts MyPackageActivity and then, because no one is logged in, the login
        // flow with page extra 3.
        assertEquals(MyPackageActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        Intent toLogin = nextStarted(page);
        assertEquals(3, toLogin.getIntExtra("page", -1));
        LoginCheckMsisdnActivity check = open(LoginCheckMsisdnActivity.class, toLogin);
        ((EditText) check.findViewById(R.id.login_check_input_msisdn)).setText("0912345678");
        check.findViewById(R.id.login_check_submit).performClick();
        LoginActivity login = open(LoginActivity.class, nextStarted(check));
        ((EditText) login.findViewById(R.id.login_input_pw)).setText("abc123");
        login.findViewById(R.id.login_submit).performClick();
        waitUntil(AppSession::isLoggedIn);
        // After login the flow starts the action page again, which this time goes to the
        // my-package page and finishes.
        Intent again = nextStarted(login);
        assertEquals(RoamingActionPageActivity.class.getName(), again.getComponent().getClassName());
        RoamingActionPageActivity after = open(RoamingActionPageActivity.class, again);
        assertEquals(MyPackageActivity.class.getName(), nextStarted(after).getComponent().getClassName());
        assertTrue(after.isFinishing());
    }

    static RoamingApplyOverviewActivity overview(String intentAction) {
        // The intentAction extra chooses which list the overview shows, for example "wifi" or
        // "AA_ROAMING".
        return open(RoamingApplyOverviewActivity.class, new Intent().putExtra("intentAction", intentAction));
    }

    /**
     * Milliseconds in one day, used for booking offsets.
     */
    static final long DAY = 86400000L;

    /** A daily-roaming application for Japan starting at 08:00 (GMT+8) of the day offset from today. */
    static JSONObject booking(String id, String status, long offset, String days) throws Exception {
        // Digits and ':' are not pattern letters, so "08:00" passes through unchanged after the
        // date.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd 08:00");
        // GMT+8 makes the date the same calendar day that the change test computes.
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return new JSONObject().put("appliedId", id).put("countryId", "JP").put("countryName", "日本")
                .put("applyDays", days).put("effectiveTime", f.format(new Date(System.currentTimeMillis() + offset)))
                .put("status", status).put("cancelable", "Y");
    }
}
