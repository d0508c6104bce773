/*
 * Each test drives one dialog through the screens that raise it under Robolectric, then checks
 * both the dialog's views and the lasting effect: the stored settings, the login session or a
 * Backend account field. The static helper showing polls the shadow's list of shown dialogs for a
 * live instance of one type, so a test first triggers the app flow (startApp, a login, a tab
 * click) and only then asks for the dialog. Dialogs that no screen opens are built directly on the
 * home activity, after the AppHelper globals they read (appConfig, textBundles) are set.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.activity.login.LoginActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import api.TextBundle;
import app.util.AppHelper;
import app.util.AppSession;
import backend.Backend;
import support.AppTest;

/** Dialogs (M1), each opened where the app opens it; AnnounceInfoDialog and GuestDialog have no opener. */
public class DialogJobsTest extends AppTest {

    /** The latest shown dialog of the type (earlier tests' dialogs may still be listed). */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T showing(Class<T> type) {
        // The one-element array lets the lambda store its result, because a local captured by a
        // lambda must be effectively final.
        Dialog[] found = new Dialog[1];
        // waitUntil reruns the scan until it matches, so a dialog shown later, after a back-end
        // answer, is still found.
        waitUntil(() -> {
            // The loop never breaks on a match: each later match in the list overwrites found[0],
            // so the last listed showing dialog of the type is returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // isShowing filters out dialogs already dismissed, which stay in the shadow's
                // list.
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        // The unchecked cast holds because only objects that passed type.isInstance are stored.
        return (T) found[0];
    }

    /** The home screen's campaign cover; "don't show today" is kept. */
    @Test
    public void campaignCoverOnHome() {
        startApp();
        // Landing on the home screen is enough to raise the campaign cover; no click opens it.
        CmpDialog cover = showing(CmpDialog.class);
        // The toggle is clicked before the close tap, and the final assertion reads the skip-today
        // flag back from the app's stored settings.
        cover.findViewById(R.id.cmpDialogShow).performClick();
        tap(cover.getWindow().getDecorView(), "關閉");
        assertFalse(cover.isShowing());
        assertTrue(AppHelper.getSkipCmpDialogToday(RuntimeEnvironment.getApplication()));
    }

    /** A login that must accept the merger terms first: the consent dialog, then the login goes through. */
    @Test
    public void mergerConsentThenLogin() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.headerLogin).performClick();
        // nextStarted takes the intent the header click started, and open builds that activity
        // from it.
        LoginCheckMsisdnActivity check = open(LoginCheckMsisdnActivity.class, nextStarted(main));
        ((EditText) check.findViewById(R.id.login_check_input_msisdn)).setText("0922333444");
        check.findViewById(R.id.login_check_submit).performClick();
        LoginActivity login = open(LoginActivity.class, nextStarted(check));
        ((EditText) login.findViewById(R.id.login_input_pw)).setText("Pass5678");
        // This number's account has not yet accepted the agreement, so the login raises the
        // consent dialog and does not land at once.
        login.findViewById(R.id.login_submit).performClick();

        TwmApplyDialog consent = showing(TwmApplyDialog.class);
        TextView button = consent.findViewById(R.id.myTstarButton);
        // The confirm button starts unclickable; it becomes live, with the confirm-login label,
        // only after the agree control is clicked.
        assertFalse(button.isClickable());
        consent.findViewById(R.id.myTstarAgree).performClick();
        assertEquals("確認登入", button.getText().toString());
        button.performClick();
        assertFalse(consent.isShowing());
        // The login completes on a later back-end answer after the dialog closes, hence the wait
        // rather than a direct check.
        waitUntil(AppSession::isLoggedIn);
        // The account's agreement field becoming "Y" shows that the consent reached the back end,
        // not just that the dialog closed.
        assertEquals("Y", Backend.account("0922333444").getString("agreement"));
    }

    /** The login overlay: the full-screen image, and "later" goes on into the app. */
    @Test
    public void overlayAfterLogin() throws Exception {
        // Reads Backend's private static db object by reflection and edits it in place, so later
        // answers carry the overlay.
        JSONObject db = ReflectionHelpers.getStaticField(Backend.class, "db");
        // The overlay image must be set before the login below, since the overlay is raised during
        // that login.
        db.getJSONObject("overlays").put("imageUrl", "https://www.example/overlay.png");
        login("0912345678", "abc123");
        FullScreenDialog overlay = showing(FullScreenDialog.class);
        assertEquals("前往", ((TextView) overlay.findViewById(R.id.dialog_button_go)).getText().toString());
        tap(overlay.getWindow().getDecorView(), "稍後再說");
        assertFalse(overlay.isShowing());
    }

    /**
     * The group-buy history on the my-package page. Its data call (5026) carries the key literal
     * "<AES_KEY>", which can't encrypt: the stand-in refuses it, so the group-buy area and its
     * record button (which opens the memo list) stay hidden.
     */
    @Test
    public void groupBuyMemoListEndsAtTheRefusal() {
        loginAndLand("0912345678", "abc123");
        // The page is opened with an empty intent, as no extras are needed to reach the tab.
        MyPackageActivity page = open(MyPackageActivity.class, new Intent());
        page.findViewById(R.id.myTstarTabBasicManager).performClick();
        waitUntil(() -> AppHelper.familyGroup != null); // the refusal is parsed and published
        assertFalse(page.findViewById(R.id.groupByRecordButton).isShown());
        assertEquals(View.GONE, page.findViewById(R.id.groupByLinearLayout).getVisibility());
        // No request to cms/cgc was logged, so the call behind the hidden record button was never
        // made.
        assertTrue(requests("cms/cgc").isEmpty());
    }

    /** No screen opens the announcement: shown on home with the config's announceInfo; skip keeps its version. */
    @Test
    public void announcementSkipKeepsItsVersion() {
        MainActivity main = startApp();
        // announceInfo comes from the config that startApp already loaded.
        AnnounceInfoDialog announce = new AnnounceInfoDialog(main, AppHelper.appConfig.announceInfo);
        announce.show();
        announce.findViewById(R.id.announceInfoSkip).performClick();
        assertFalse(announce.isShowing());
        // Skip stores the announcement's version, read back here as "1".
        assertEquals("1", AppHelper.getAnnounceInfoVer(main));
    }

    /** No screen opens the guest menu: one button per menu entry; the home entry closes it, others follow their link. */
    @Test
    public void guestMenuButtons() {
        MainActivity main = startApp();
        // The global list is replaced, and order matters: index 0 is the home entry and index 1
        // the login entry, matching the child order of the button list.
        AppHelper.textBundles = new ArrayList();
        AppHelper.textBundles.add(entry("回首頁", "tstarcs://?action=main"));
        AppHelper.textBundles.add(entry("登入", "tstarcs://?action=login"));
        GuestDialog guest = new GuestDialog(main);
        guest.show();
        LinearLayout buttons = guest.findViewById(R.id.dialog_button_list);
        assertEquals(2, buttons.getChildCount());
        assertEquals("登入", ((TextView) buttons.getChildAt(1)).getText().toString());
        // The login entry's link starts LoginCheckMsisdnActivity from main, which
        // shadowOf(main).getNextStartedActivity reads back.
        buttons.getChildAt(1).performClick();
        assertEquals(LoginCheckMsisdnActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(0).performClick();
        assertFalse(guest.isShowing());
    }

    /**
     * Builds a menu entry with second as the button label and third as the link; first is left
     * unset.
     */
    static TextBundle entry(String text, String link) {
        TextBundle b = new TextBundle();
        b.second = text;
        b.third = link;
        return b;
    }
}
