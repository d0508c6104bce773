package support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblemex.activity.login.LoginActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.main.SplashActivity;
import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppHelper;
import app.util.AppSession;

import backend.Backend;

/**
 * Base of the job tests: each test runs the app under Robolectric against a fresh back-end
 * stand-in (stubs/backend), loaded from its data file.
 */
@RunWith(RobolectricTestRunner.class)
// The JDK serves the stand-in's TLS; Robolectric's Conscrypt provider would break its EC setup.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    /**
     * Each test starts from the stand-in's data file, whatever the test before it changed. The
     * stand-in keeps running between the tests of a class: the JDK's HttpServer.stop(0) closes the
     * connections it holds, but one its accept loop takes in at that moment stays open and is
     * never answered, so a request sent then would wait out its 30 s read timeout.
     */
    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Waiting for the requests still on their way to be answered puts their answers in this
     * test's main looper, which Robolectric clears, and not on the next test's screens.
     */
    @After
    public void dropPendingAnswers() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (requestsRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the requests the screens sent are answered and their answers shown, as a user
     * waits for a screen to fill before tapping on.
     */
    public static void waitForAnswers() {
        waitUntil(() -> !requestsRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread still runs one of ApiClient's requests or image downloads. */
    private static boolean requestsRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("api.ApiClient$")
                        || frame.getClassName().equals("net.ThumbnailWorker")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stops once the last test's requests are answered, so no connection comes in meanwhile. */
    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Runs the main looper until done holds: the app's requests answer on background threads and
     * reach the screens through the main looper.
     */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity as the app does, and runs it to the resumed state. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher screen and returns the home screen it reaches. */
    public static MainActivity startApp() {
        // A launch starts a new process: no session and no home data kept from an earlier test.
        AppSession.clear();
        AppHelper.homeInfo = null;
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = open(MainActivity.class, nextStarted(splash));
        waitUntil(() -> AppHelper.homeInfo != null);
        return main;
    }

    /**
     * Logs in as a user does: from the home screen's login button, the number on the number-check
     * screen, then the password on the login screen that it opens; returns the login screen once
     * the session is logged in.
     */
    public static LoginActivity login(String msisdn, String password) {
        MainActivity main = startApp();
        main.findViewById(R.id.headerLogin).performClick();
        LoginCheckMsisdnActivity check = open(LoginCheckMsisdnActivity.class, nextStarted(main));
        ((EditText) check.findViewById(R.id.login_check_input_msisdn)).setText(msisdn);
        check.findViewById(R.id.login_check_submit).performClick();
        LoginActivity login = open(LoginActivity.class, nextStarted(check));
        ((EditText) login.findViewById(R.id.login_input_pw)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        waitUntil(AppSession::isLoggedIn);
        return login;
    }

    /**
     * Logs in and waits for the login to land on its next page, whose start it takes: the login's
     * last step closes every screen open then, so a test goes on to other screens only after it.
     */
    public static LoginActivity loginAndLand(String msisdn, String password) {
        LoginActivity login = login(msisdn, password);
        nextStarted(login);
        return login;
    }

    /** Logs in and returns the home screen the login leads to. */
    public static MainActivity homeAfterLogin(String msisdn, String password) {
        LoginActivity login = login(msisdn, password);
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return open(MainActivity.class, next);
    }

    /** Clicks footer tab index on a screen and opens the screen it starts. */
    public static <T extends BaseActivity> T footerTab(BaseActivity from, int index, Class<T> type) {
        ((ViewGroup) from.findViewById(R.id.baseFooter)).getChildAt(index).performClick();
        return open(type, nextStarted(from));
    }

    /** The params of the requests the stand-in read on a path ending with route, oldest first. */
    public static List<JSONObject> requests(String route) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject request : Backend.requests()) {
            if (request.optString("path").endsWith(route)) {
                out.add(request.optJSONObject("params"));
            }
        }
        return out;
    }

    /** The params of the last request the stand-in read on a path ending with route, or null. */
    public static JSONObject lastRequest(String route) {
        List<JSONObject> found = requests(route);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Taps the middle of the shown view under root that reads text, as a finger does: the touch
     * goes to whichever view on screen takes it there, the text's own or the layout around it.
     */
    public static void tap(View root, String text) {
        View view = find(root,
                v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
        if (view == null) {
            throw new AssertionError("nothing on screen reads " + text);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under view (itself included, depth first) that match accepts, or null. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a dialog on screen shows this message. */
    public static boolean showing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (text != null && text.getText().toString().equals(message)) {
                return true;
            }
        }
        return false;
    }
}
