/*
 * Checks how the app routes between screens: splash starts from pushes and deep links, prompts and
 * notices on configured customer-service entries, back and session expiry, logout, the in-app web
 * view, the member-benefit zone and the disconnected page. Configured entries are found by the
 * ContractInfo stored as their view tag and matched by name, and each route is checked by the
 * class name of the next started intent. Backend settings and account data are changed before the
 * screens that read them are opened, so the app sees the new values. Several steps finish
 * asynchronously and are awaited with waitUntil or waitForAnswers.
 */
package com.oblemex.activity.main;

import static com.oblemex.activity.main.StartJobsTest.nextDialog;
import static com.oblemex.activity.main.StartJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblemex.activity.account.MemberCenterActivity;
import com.oblemex.activity.customerservice.CustomerServiceActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.customerservice.BasicServiceActivity;
import com.oblemex.tstarcs.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import api.ContractInfo;

import app.util.AppHelper;
import app.util.AppSession;

import backend.Backend;
import support.AppTest;

/**
 * Moving through the app (jobs A4-A6, A9-A13): push and deep-link starts, login prompts and the
 * service notice, exit and session expiry, logout, the in-app web page, the member-benefit zone,
 * the disconnected page and the configured menu entries.
 */
public class NavigationJobsTest extends AppTest {

    /** The started screen's class name. */
    static String screen(Intent intent) {
        // Implicit intents such as browser views have no component, so this suits explicit intents
        // only.
        return intent.getComponent().getClassName();
    }

    /** Taps the configured entry (a view tagged with its ContractInfo) with this name. */
    static void tapEntry(View root, String name) {
        // Searches the whole view tree under root; the entry's ContractInfo name must equal the
        // given name exactly.
        View entry = find(root,
                v -> v.getTag() instanceof ContractInfo && ((ContractInfo) v.getTag()).name.equals(name));
        // The failure message names the entry that was not found.
        assertTrue(name, entry != null);
        entry.performClick();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String messageOf(AlertDialog dialog) {
        // Assumes a standard AlertDialog with a message view; a custom layout without one throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pushMarksItsMessageReadAndOpensHome() throws Exception {
        // A push of type 77 with action billing for seq 1001; opening it marks that message read
        // and goes home.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("notifytype", 77).putExtra("notifyaction", "billing")
                .putExtra("actionParam", "").putExtra("seq", "1001");
        SplashActivity splash = open(SplashActivity.class, push);
        assertEquals(MainActivity.class.getName(), screen(nextStarted(splash)));
        // The member's first stored message is expected to be the one with seq 1001.
        JSONObject message = Backend.account("0912345678").getJSONArray("messages").getJSONObject(0);
        assertEquals("1001", message.getString("seq"));
        assertEquals("Y", message.getString("readStatus"));
    }

    @Test
    public void pushWithABrowserLinkOpensItAndClosesTheApp() {
        // With action notLogin and a web link, the splash opens the link in a browser and finishes
        // instead of going home.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("notifytype", 77).putExtra("notifyaction", "notLogin")
                .putExtra("actionParam", "https://www.example/promo");
        SplashActivity splash = open(SplashActivity.class, push);
        Intent browser = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example/promo", browser.getDataString());
        waitUntil(splash::isFinishing);
        // Nothing else is queued after the browser intent, so the home screen is never started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensTheScreenItNames() {
        // The action query parameter names the target; login leads to the number check.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tstarcs://?action=login"));
        SplashActivity splash = open(SplashActivity.class, link);
        assertEquals(LoginCheckMsisdnActivity.class.getName(), screen(nextStarted(splash)));
    }

    @Test
    public void guestEntryNeedingLoginAsksToLogIn() {
        startApp();
        CustomerServiceActivity cs = open(CustomerServiceActivity.class, new Intent());
        // As a guest, an entry that needs login shows a prompt instead of opening.
        tapEntry(cs.findViewById(R.id.customerServiceList), "案件查詢");
        AlertDialog prompt = nextDialog();
        assertEquals("登入或註冊", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent login = nextStarted(cs);
        assertEquals(LoginCheckMsisdnActivity.class.getName(), screen(login));
        // The default of -1 tells a missing extra apart from the page value 0 the prompt passes.
        assertEquals(0, login.getIntExtra("page", -1));
    }

    @Test
    public void serviceNoticeBlocksEntriesAndFunctionMessagesShow() throws Exception {
        JSONObject settings = Backend.state().getJSONObject("settings");
        // Turns the maintenance notice on with its title and message before the app starts.
        settings.getJSONObject("SYS_MAINTAIN").put("activeStatus", "Y").put("title", "系統維護").put("message", "今晚維護");
        // A per-function message on the FAQ entry replaces opening it.
        settings.getJSONObject("funcItem").getJSONObject("FAQ").put("message", "常見問題暫停服務");
        startApp();
        CustomerServiceActivity cs = open(CustomerServiceActivity.class, new Intent());
        tapEntry(cs.findViewById(R.id.customerServiceList), "案件查詢");
        // The maintenance notice is shown in place of the login prompt for that entry.
        assertEquals("今晚維護", messageOf(nextDialog()));
        // The notice must be dismissed before the next entry is tapped.
        press(nextDialog(), AlertDialog.BUTTON_NEGATIVE);
        tapEntry(cs.findViewById(R.id.customerServiceList), "常見問題");
        assertEquals("常見問題暫停服務", messageOf(nextDialog()));
        // Neither blocked entry starts a screen.
        assertNull(shadowOf(cs).getNextStartedActivity());
    }

    @Test
    public void guestEntriesOpenTheirLinks() {
        startApp();
        CustomerServiceActivity cs = open(CustomerServiceActivity.class, new Intent());
        // One list holds three kinds of link: an external browser view, the in-app web page, and a
        // shop link.
        tapEntry(cs.findViewById(R.id.customerServiceList), "常見問題");
        Intent browser = nextStarted(cs);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example/faq", browser.getDataString());
        tapEntry(cs.findViewById(R.id.customerServiceList), "客服中心");
        assertEquals(WebViewActivity.class.getName(), screen(nextStarted(cs)));
        // The in-app page reads its address from the static WebViewActivity.url, set by the entry
        // just before starting it.
        assertEquals("https://www.example/cs", WebViewActivity.url);
        tapEntry(cs.findViewById(R.id.customerServiceList), "訂單查詢");
        assertEquals("https://shop.example/order", nextStarted(cs).getDataString());
    }

    @Test
    public void loggedInDeepLinkEntryOpensItsScreen() {
        homeAfterLogin("0912345678", "abc123");
        CustomerServiceActivity cs = open(CustomerServiceActivity.class, new Intent());
        // Once logged in, this entry opens the screen its link names instead of asking to log in.
        tapEntry(cs.findViewById(R.id.customerServiceList), "基本服務");
        assertEquals(BasicServiceActivity.class.getName(), screen(nextStarted(cs)));
    }

    @Test
    public void backAtHomeAsksBeforeLeaving() {
        MainActivity main = startApp();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = nextDialog();
        assertTrue(messageOf(exit).startsWith("確定要離開"));
        // The negative button only closes the prompt; the home screen keeps running.
        press(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sessionExpiresAfterThirtyMinutes() {
        MainActivity main = startApp();
        // Moving the last activity time back 31 minutes passes the 30-minute limit the test name
        // gives, so opening the mall tab sends the user to the splash and finishes the tab.
        AppSession.lastActiveTime.add(Calendar.MINUTE, -31);
        MallActivity mall = footerTab(main, 2, MallActivity.class);
        assertEquals(SplashActivity.class.getName(), screen(nextStarted(mall)));
        assertTrue(mall.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndTheDevicePush() throws Exception {
        homeAfterLogin("0912345678", "abc123");
        // A stored push token gives logout a device registration to end.
        AppHelper.setFcmToken(RuntimeEnvironment.getApplication(), "push-token");
        MemberCenterActivity center = open(MemberCenterActivity.class, new Intent());
        // A profile answer after the logout would keep its number as a guest's.
        waitForAnswers();
        center.findViewById(R.id.logout).performClick();
        press(nextDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppSession.isLoggedIn());
        // After logout the center starts the home screen, which again shows the guest login
        // button.
        MainActivity home = open(MainActivity.class, nextStarted(center));
        assertTrue(home.findViewById(R.id.headerLogin).isShown());
        // The device/logout call is asynchronous, so the test waits for the backend to record it
        // with the old number.
        waitUntil(() -> Backend.requests().stream().anyMatch(r -> r.optString("path").endsWith("device/logout")
                && r.optJSONObject("params").optString("msisdn").equals("0912345678")));
    }

    @Test
    public void webPageHandlesAlertsAppLinksAndShopLinks() {
        MainActivity main = startApp();
        // Cards arrive with a backend answer, so the test waits for the card's title to appear.
        waitUntil(() -> texts(main.findViewById(R.id.mainCardList)).contains("精選優惠"));
        tapCard(main, "精選優惠");
        WebViewActivity web = open(WebViewActivity.class, nextStarted(main));
        WebView view = web.findViewById(R.id.web_webview);
        // The card's page loads inside the in-app web view.
        assertEquals("https://shop.example/5g", shadowOf(view).getLastLoadedUrl());

        // A one-element array lets the listener lambda record the confirmation.
        boolean[] confirmed = {false};
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "已送出", new JsResult(r -> confirmed[0] = true));
        AlertDialog alert = nextDialog();
        assertEquals("已送出", messageOf(alert));
        press(alert, AlertDialog.BUTTON_POSITIVE);
        // Pressing OK confirms the JsResult, letting the page's alert return.
        assertTrue(confirmed[0]);

        // Shop links are taken over (true) and opened outside the web view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.telco.example/cart"));
        assertEquals("https://shop.telco.example/cart", nextStarted(web).getDataString());
        // Other links return false and keep loading inside the web view.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example/next"));

        // App-scheme links are caught as the page starts and routed like deep links.
        shadowOf(view).getWebViewClient().onPageStarted(view, "tstarcs://?action=login", null);
        assertEquals(LoginCheckMsisdnActivity.class.getName(), screen(nextStarted(web)));
    }

    private static void tapCard(MainActivity main, String title) {
        ViewGroup cards = main.findViewById(R.id.mainCardList);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Clicks the first card whose texts include the title; no match is a test failure
            // naming the card.
            if (texts(cards.getChildAt(i)).contains(title)) {
                cards.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no card " + title);
    }

    @Test
    public void memberBenefitZoneNeedsLoginThenOpensTheZone() {
        startApp();
        MemberBenefitActivity guest = open(MemberBenefitActivity.class, new Intent());
        Intent login = nextStarted(guest);
        assertEquals(LoginCheckMsisdnActivity.class.getName(), screen(login));
        // A guest is sent to the number check with page 7 and the zone closes itself.
        assertEquals(7, login.getIntExtra("page", -1));
        assertTrue(guest.isFinishing());

        homeAfterLogin("0912345678", "abc123");
        MemberBenefitActivity zone = open(MemberBenefitActivity.class, new Intent());
        WebView view = zone.findViewById(R.id.web_webview);
        assertEquals("https://www.example/member", shadowOf(view).getLastLoadedUrl());
        // Links outside the zone's site are taken over and opened with ACTION_VIEW.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(zone).getAction());
    }

    @Test
    public void disconnectedPageShowsTheFooter() {
        startApp();
        DisconnectedActivity page = open(DisconnectedActivity.class, new Intent());
        ViewGroup footer = page.findViewById(R.id.baseFooter);
        assertTrue(footer.isShown());
        // The first footer button leads back to the home screen.
        footer.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), screen(nextStarted(page)));
    }
}
