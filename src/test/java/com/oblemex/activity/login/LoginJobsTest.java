/*
 * Drives the login screens end to end under Robolectric against the in-process Backend, checking
 * both what the user sees and what the backend recorded. The helpers chain screens. numberCheck
 * opens the number-check screen from the home header, and passwordScreen submits a number there.
 * next asserts the class of the last started intent and then opens it, so each step relies on the
 * previous screen having started its successor. Dialog checks read the latest ShadowDialog,
 * through its message view or the HTML of a web view inside it. LoginBaseActivity.showOverlays and
 * AppSession are static, so their values carry from one test to the next in the same JVM.
 */
package com.oblemex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.activity.account.MemberCenterActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.main.MallActivity;
import com.oblemex.activity.main.SplashActivity;
import com.oblemex.tstarcs.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import api.BitmapHolder;
import app.dialog.FullScreenDialog;
import app.dialog.TwmApplyDialog;
import app.util.AppHelper;
import app.util.AppSession;
import backend.Backend;
import support.AppTest;

/** Jobs B1-B6: number check, log in (captcha, merger terms), auto-login, migration, overlay. */
public class LoginJobsTest extends AppTest {
    /**
     * A number whose login with the password abc123 succeeds in these tests; some tests also
     * change its backend account before logging in.
     */
    static final String MEMBER = "0912345678";

    /**
     * Resetting the static flag before every test keeps overlayAfterLogin independent of which
     * test ran earlier in the JVM.
     */
    @Before
    public void newProcess() {
        // A new process asks for the post-login overlay again.
        LoginBaseActivity.showOverlays = "Y";
    }

    /**
     * Casts to EditText, so the id must name an EditText or the test fails with a
     * ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        // Also works for input fields, since EditText is a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        // The click listener runs at once on the test thread, so local validation dialogs can be
        // asserted straight after, while backend answers need waitUntil.
        a.findViewById(id).performClick();
    }

    /** Opens the screen that from starts, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        // On a wrong route the failure shows both class names; the same intent, extras included,
        // is then handed to open.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Acts on whatever dialog was shown last, so the dialog meant must still be the latest; the
     * cast fails for anything that is not an AlertDialog.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** The captcha's code, as the user reads it from its image. */
    static String captcha(Activity a) throws Exception {
        // getDeclaredField does not search superclasses, so the activity passed in must declare a
        // field named captcha itself.
        java.lang.reflect.Field field = a.getClass().getDeclaredField("captcha");
        field.setAccessible(true);
        // The holder's text is the code drawn into the image, which the test types back in as a
        // user would.
        return ((BitmapHolder) field.get(a)).text;
    }

    /** The latest dialog's text: its message view, else the HTML that its web view shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string for no dialog or a dismissed one lets waitForDialog keep polling instead
        // of failing on null.
        if (d == null || !d.isShowing()) {
            return "";
        }
        // The built-in AlertDialog message view; custom dialogs may not have it, giving null.
        TextView message = d.findViewById(android.R.id.message);
        if (message != null && message.getText().length() > 0) {
            return message.getText().toString();
        }
        // Falls back to the first WebView anywhere under the dialog's window, for dialogs that
        // render their text as HTML.
        WebView web = (WebView) find(d.getWindow().getDecorView(), v -> v instanceof WebView);
        // The shadow keeps only the data of the last loadDataWithBaseURL call; a web view that
        // loaded nothing that way yields an empty string.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static void waitForDialog(String text) {
        // The match is exact, so any extra character such as a trailing newline keeps it from ever
        // matching.
        waitUntil(() -> dialogText().equals(text));
    }

    /** The number-check screen, opened from the home screen's login button. */
    static LoginCheckMsisdnActivity numberCheck() {
        // Starts as a guest, so the header shows the login button that leads to
        // LoginCheckMsisdnActivity.
        MainActivity main = startApp();
        click(main, R.id.headerLogin);
        return next(main, LoginCheckMsisdnActivity.class);
    }

    /** The password screen for a number that the number check accepts. */
    static LoginActivity passwordScreen(String msisdn) {
        LoginCheckMsisdnActivity check = numberCheck();
        type(check, R.id.login_check_input_msisdn, msisdn);
        click(check, R.id.login_check_submit);
        return next(check, LoginActivity.class);
    }

    @Test
    public void numberCheckOpensPasswordScreen() {
        LoginCheckMsisdnActivity check = numberCheck();
        // With the field still empty, the prompt for a number appears at once and no screen is
        // started.
        click(check, R.id.login_check_submit);
        assertEquals("請輸入門號", dialogText());

        type(check, R.id.login_check_input_msisdn, MEMBER);
        click(check, R.id.login_check_submit);
        Intent next = nextStarted(check);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The password screen receives PID P100001; the auto-login test later sees this same value
        // sent as pid in user/login6.
        assertEquals("P100001", next.getStringExtra("PID"));
        LoginActivity login = open(LoginActivity.class, next);
        // The number typed on the first screen is carried over into the password screen's number
        // field.
        assertEquals(MEMBER, text(login, R.id.login_input_msisdn));
    }

    @Test
    public void logInWithPassword() throws Exception {
        LoginActivity login = passwordScreen(MEMBER);
        click(login, R.id.login_submit);
        assertEquals("請輸入密碼", dialogText());

        type(login, R.id.login_input_pw, "abc123");
        click(login, R.id.login_submit);
        waitUntil(AppSession::isLoggedIn);
        assertEquals(MEMBER, AppSession.msisdn);
        // The secret is a fixed 32-hex-digit value as the backend recorded it;
        // autoLoginFromTheCachedLogin expects the same value, so the saved login resends it
        // unchanged.
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", lastRequest("user/login6").getString("secret"));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void numberCheckShowsTheRefusal() {
        LoginCheckMsisdnActivity check = numberCheck();
        // Two numbers the backend refuses for different reasons, each with its own message.
        type(check, R.id.login_check_input_msisdn, "0900000000");
        click(check, R.id.login_check_submit);
        waitForDialog("此門號非本公司用戶，請確認後重新輸入");
        type(check, R.id.login_check_input_msisdn, "0933555666");
        click(check, R.id.login_check_submit);
        waitForDialog("預付卡用戶請由預付卡專區登入");
        // getNextStartedActivity takes from the started-activity queue; null means neither refused
        // submission started a screen.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void captchaAfterThreeWrongPasswords() throws Exception {
        LoginActivity login = passwordScreen(MEMBER);
        View captchaLayout = login.findViewById(R.id.login_captcha_layout);
        for (int i = 1; i <= 3; i++) {
            type(login, R.id.login_input_pw, "wrong" + i);
            click(login, R.id.login_submit);
            // The lambda needs an effectively final copy of the loop counter.
            int sent = i;
            // Waits until the i-th login6 request is recorded and its answer shown: the
            // wrong-password message, or the captcha row once it appears.
            waitUntil(() -> requests("user/login6").size() == sent && (dialogText().equals("密碼錯誤，請重新輸入")
                    || captchaLayout.isShown()));
            // Only the third failure reveals the captcha: false for i = 1 and 2, true for i = 3.
            assertEquals(i == 3, captchaLayout.isShown());
        }
        // After the failed attempts the password field has been emptied.
        assertEquals("", text(login, R.id.login_input_pw));

        type(login, R.id.login_input_pw, "abc123");
        type(login, R.id.login_captcha_check, "9999");
        click(login, R.id.login_submit);
        // A wrong code is refused on the device itself, shown by the login6 count staying at 3
        // with no fourth request.
        assertEquals("驗證碼錯誤，請重新輸入驗證碼", dialogText());
        assertEquals(3, requests("user/login6").size());

        // A wrong code clears the password; the user types it again and reads the code from the image.
        type(login, R.id.login_input_pw, "abc123");
        type(login, R.id.login_captcha_check, captcha(login));
        click(login, R.id.login_submit);
        waitUntil(AppSession::isLoggedIn);
        // The successful login resets the account's failure counter in the backend to zero.
        assertEquals(0, Backend.account(MEMBER).getInt("loginFailCount"));
    }

    @Test
    public void autoLoginFromTheCachedLogin() throws Exception {
        LoginActivity first = login(MEMBER, "abc123");
        // This first login leaves the saved number and password that the restarts below reuse.
        assertEquals(MainActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        // The app starts again: the launcher screen hands over to the login screen, which logs in
        // with the saved number and password, from the cached answer while it is fresh.
        assertEquals(1, autoLogin());
        // After the cache time is set to 1L the cached answer is no longer used, so the second
        // restart sends a real request and the running count becomes 2.
        AppHelper.setLoginCacheTime(RuntimeEnvironment.getApplication(), 1L);
        assertEquals(2, autoLogin());
        // The automatic request repeats the PID and secret of the manual login.
        assertEquals("P100001", lastRequest("user/login6").getString("pid"));
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", lastRequest("user/login6").getString("secret"));
    }

    /** Starts the app from its launcher screen as a user with a saved login; the login6 count. */
    private static int autoLogin() {
        // Clears the in-memory session so the restart behaves like a new process, while the saved
        // login remains.
        AppSession.clear();
        // ACTION_MAIN without extras mirrors a plain launcher start, with no push or deep-link
        // data.
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        LoginActivity login = next(splash, LoginActivity.class);
        waitUntil(AppSession::isLoggedIn);
        assertEquals(MEMBER, text(login, R.id.login_input_msisdn));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The running total of login6 requests recorded by the backend, not the count for this
        // restart alone.
        return requests("user/login6").size();
    }

    @Test
    public void mergerTermsAcceptedThenLoggedIn() throws Exception {
        // For this number the backend asks for the terms dialog instead of completing the login.
        LoginActivity login = passwordScreen("0922333444");
        type(login, R.id.login_input_pw, "Pass5678");
        click(login, R.id.login_submit);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwmApplyDialog);
        // The session must stay logged out while the terms dialog is open.
        assertFalse(AppSession.isLoggedIn());

        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.myTstarAgree).performClick();
        terms.findViewById(R.id.myTstarButton).performClick();
        waitUntil(AppSession::isLoggedIn);
        assertEquals("0922333444", AppSession.msisdn);
        // Acceptance resends login6 with agreement Y, and the backend stores it on the account.
        assertEquals("Y", lastRequest("user/login6").getString("agreement"));
        assertEquals("Y", Backend.account("0922333444").getString("agreement"));
    }

    @Test
    public void accountMigrationByOwnerId() throws Exception {
        // A migration flag on the account makes the right password lead to LoginMigrationActivity
        // instead of logging in.
        Backend.account(MEMBER).put("migration", "Y");
        LoginActivity login = passwordScreen(MEMBER);
        type(login, R.id.login_input_pw, "abc123");
        click(login, R.id.login_submit);
        LoginMigrationActivity migration = next(login, LoginMigrationActivity.class);
        assertFalse(AppSession.isLoggedIn());

        click(migration, R.id.login_migration_submit);
        assertEquals("請輸入門號申辦人身分證或統編", dialogText());
        type(migration, R.id.login_migration_input_cust_id, "Z999999999");
        click(migration, R.id.login_migration_submit);
        // A wrong owner id leaves the migration flag at Y.
        waitForDialog("證號與門號申辦人資料不符");
        assertEquals("Y", Backend.account(MEMBER).getString("migration"));

        type(migration, R.id.login_migration_input_cust_id, "A123456789");
        click(migration, R.id.login_migration_submit);
        waitForDialog("帳號資料轉移完成，請重新登入");
        // The matching owner id clears the flag to N in the backend.
        assertEquals("N", Backend.account(MEMBER).getString("migration"));
        // Confirming the completion message sends the user back to the number check to log in
        // again.
        press(DialogInterface.BUTTON_POSITIVE);
        next(migration, LoginCheckMsisdnActivity.class);
    }

    /** Logs in from a screen that asked for the given page; the overlay is then showing. */
    private static LoginActivity overlayAfterLogin(int page) throws Exception {
        // An overlay image in the backend state gives the post-login overlay something to show.
        Backend.state().getJSONObject("overlays").put("imageUrl", "https://www.example/overlay.png");
        MainActivity main = startApp();
        // The page records where the user was headed; with page 2, skipping the overlay opens
        // MemberCenterActivity, while its go button opens MallActivity instead.
        main.openLoginWithPage(page);
        LoginCheckMsisdnActivity check = next(main, LoginCheckMsisdnActivity.class);
        type(check, R.id.login_check_input_msisdn, MEMBER);
        click(check, R.id.login_check_submit);
        LoginActivity login = next(check, LoginActivity.class);
        type(login, R.id.login_input_pw, "abc123");
        click(login, R.id.login_submit);
        // Returns once the FullScreenDialog overlay is the latest dialog, which the callers then
        // read.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        return login;
    }

    @Test
    public void overlaySkippedThenRequestedPage() throws Exception {
        LoginActivity login = overlayAfterLogin(2);
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertEquals("前往", ((TextView) overlay.findViewById(R.id.dialog_button_go)).getText().toString());
        // Skipping still carries the user on to the page asked for before login.
        tap(overlay.getWindow().getDecorView(), "稍後再說");
        assertEquals(MemberCenterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void overlayGoOpensItsLink() throws Exception {
        LoginActivity login = overlayAfterLogin(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_go).performClick();
        assertEquals(MallActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Exactly one user/extra/data6 request is recorded by the time the go button has opened
        // the mall.
        assertEquals(1, requests("user/extra/data6").size());
    }
}
