/*
 * Covers launch and the home screen: startup from the launcher intent through SplashActivity,
 * maintenance stopping the launch, a kept login signing in again, and the cards, header and unread
 * badge shown to guests and members. The shared helpers gather visible text and dialog content so
 * assertions can compare the screen with what the Backend state serves, and nextDialog lets the
 * app's progress dialog pass unnoticed.
 */
package com.oblemex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblemex.activity.login.LoginActivity;
import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppHelper;
import app.util.AppSession;

import backend.Backend;
import support.AppTest;

/**
 * Start and home (jobs A1-A2): from the launcher through the splash's start-up checks to the home
 * screen and the cards the back end gives it.
 */
public class StartJobsTest extends AppTest {

    /** The texts shown under a view, depth first. */
    static List<String> texts(View view) {
        // Depth first, a TextView adds its text only while isShown, so text in hidden views or
        // under a hidden parent is left out. Other views with no children add nothing.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The HTML a dialog built by AppHelper.showHtmlDialogFull shows. */
    static String htmlOf(AlertDialog dialog) {
        // The dialog's custom view must hold the WebView as its first child. The shadow returns
        // the data last passed to loadDataWithBaseURL, which is the HTML compared by the tests.
        WebView web = (WebView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Waits for the app to show a dialog other than its progress dialog, and returns it. */
    static AlertDialog nextDialog() {
        // A ProgressDialog is also an AlertDialog, so without the instanceof check the wait could
        // end on the progress dialog. The isShowing check skips a dialog that was already
        // dismissed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launchReachesHomeWithTheGuestCards() {
        MainActivity main = startApp();
        // The card list is read only after homeInfo is set, since the cards are built from that
        // answer and would be empty before it.
        waitUntil(() -> AppHelper.homeInfo != null);
        List<String> cards = texts(main.findViewById(R.id.mainCardList));
        assertTrue(cards.toString(), cards.contains("歡迎使用範例電信"));
        assertTrue(cards.contains("精選優惠"));
        assertFalse(cards.contains("Hi，歡迎回來"));
        assertTrue(main.findViewById(R.id.headerLogin).isShown());
        assertFalse(main.findViewById(R.id.headerMessage).isShown());
    }

    @Test
    public void maintenanceShowsTheNoticeAndStopsTheLaunch() throws Exception {
        // Setting APP_MAINTAIN active before the splash opens must produce the maintenance notice.
        // No next activity may start and no zipcode/list request may be sent, so the launch stops
        // before that step.
        Backend.state().getJSONObject("settings").getJSONObject("APP_MAINTAIN").put("activeStatus", "Y");
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("系統維護中，請稍後再試。", htmlOf(nextDialog()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        for (JSONObject r : Backend.requests()) {
            assertFalse(r.getString("path").endsWith("zipcode/list"));
        }
    }

    @Test
    public void launchWithAKeptLoginLogsInAgain() {
        // After a login the app keeps it for automatic login. Clearing AppSession then acts as a
        // fresh start: the splash must go to LoginActivity, which signs in again with the kept
        // number.
        homeAfterLogin("0912345678", "abc123");
        assertTrue(AppHelper.isAutoLogin(RuntimeEnvironment.getApplication()));
        AppSession.clear();
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        open(LoginActivity.class, next);
        waitUntil(AppSession::isLoggedIn);
        assertEquals("0912345678", AppSession.msisdn);
    }

    @Test
    public void loggedInHomeShowsTheMemberCardsUserAndUnreadBadge() {
        MainActivity main = homeAfterLogin("0912345678", "abc123");
        // Member cards replace the guest cards after login, and the header shows the message icon
        // instead of the login entry.
        waitUntil(() -> texts(main.findViewById(R.id.mainCardList)).contains("Hi，歡迎回來"));
        assertFalse(texts(main.findViewById(R.id.mainCardList)).contains("歡迎使用範例電信"));
        assertTrue(main.findViewById(R.id.headerMessage).isShown());
        assertFalse(main.findViewById(R.id.headerLogin).isShown());
        assertEquals("Hi " + AppSession.userName, ((TextView) main.findViewById(R.id.tabPageUserName)).getText().toString());
        ImageView badge = main.findViewById(R.id.headerMessageIcon);
        // The badge is compared only after messageStatusLoaded is set. For this account the red
        // mail drawable is expected.
        waitUntil(() -> AppHelper.messageStatusLoaded);
        assertEquals(R.drawable.ic_mail_red, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void earlyBirdCardOpensTheUpgradePage() {
        MainActivity main = homeAfterLogin("0912345678", "abc123");
        View card = main.findViewById(R.id.mainEarlyBirdCard);
        // The early-bird card appears only after its answer arrives. Its popup's positive button
        // must start a browser intent with the upgrade link and close the popup.
        waitUntil(card::isShown);
        assertEquals("升級5G月租 每月折200元", ((TextView) main.findViewById(R.id.mainEarlyBirdTitle)).getText().toString());
        card.performClick();
        AlertDialog popup = nextDialog();
        assertEquals("立即升級", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        NavigationJobsTest.press(popup, AlertDialog.BUTTON_POSITIVE);
        Intent browser = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/plan/5g", browser.getDataString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void footerTabsOpenTheirScreens() {
        MainActivity main = startApp();
        ViewGroup footer = main.findViewById(R.id.baseFooter);
        // Footer child 0 is the home tab itself and is disabled. Tapping child 2 opens the mall
        // and finishes the home activity.
        assertFalse(footer.getChildAt(0).isEnabled());
        footer.getChildAt(2).performClick();
        assertEquals(MallActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
