/*
 * Runs FcmService outside the messaging host. service() builds it and attaches the application as
 * its base context, and the tests then call onMessageReceived and onNewToken directly. Incoming
 * data messages are checked through the NotificationManager shadow. A tap is followed by opening
 * SplashActivity with the notification's saved intent. Token changes are checked by polling
 * Backend's request log through sent.
 */
package com.oblemex.tstarcs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.oblemex.activity.main.SplashActivity;
import com.oblemex.activity.main.WebViewActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.util.AppHelper;
import app.util.AppSession;
import support.AppTest;

/** Push (L1, L2): messages from the messaging host become notifications; new tokens are registered. */
public class PushJobsTest extends AppTest {

    /**
     * The service as the messaging host makes it: constructed, then given the app's context.
     * (Robolectric's service controller can't be used: the service's base class refers to a Play
     * services class that is not on the class path.)
     */
    static FcmService service() throws Exception {
        FcmService service = new FcmService();
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection;
        // without a base context, calls such as getSystemService on the service would fail.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, RuntimeEnvironment.getApplication());
        return service;
    }

    /**
     * exp is epoch milliseconds, as the callers build it from System.currentTimeMillis(). action
     * and actionParam choose where a tap leads, and seq is the id that the read receipt reports.
     */
    static RemoteMessage push(long exp) {
        return new RemoteMessage.Builder("app@fcm").addData("title", "帳單已出帳").addData("message", "本期帳單688元")
                .addData("exp", String.valueOf(exp)).addData("action", "webView")
                .addData("actionParam", "https://www.example/bill").addData("seq", "M9001").build();
    }

    static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Matches when any request to path has key whose string form contains value, so a seq inside
     * an array such as ["M9001"] also counts.
     */
    static boolean sent(String path, String key, String value) {
        return requests(path).stream()
                .anyMatch(params -> params.opt(key) != null && params.opt(key).toString().contains(value));
    }

    @Test
    public void pushOpensTheAppAtItsAction() throws Exception {
        // exp is one hour ahead, so the message is still valid and becomes a notification.
        service().onMessageReceived(push(System.currentTimeMillis() + 3600000));
        Notification shown = notifications().get(0);
        // The notification text holds the pushed "title" value, not "message".
        assertEquals("帳單已出帳", shown.extras.getString(Notification.EXTRA_TEXT));

        // The PendingIntent's saved intent shows where a tap leads without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The session is cleared so the tap is handled with no logged-in session.
        AppSession.clear();
        SplashActivity splash = open(SplashActivity.class, tap);
        Intent next = nextStarted(splash);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Only the prefix is checked, because the page URL may carry more after the pushed
        // actionParam.
        assertTrue(WebViewActivity.url.startsWith("https://www.example/bill"));
        // Opening the message reports its seq as read, which the test polls for.
        waitUntil(() -> sent("message/read", "seqs", "M9001"));
    }

    @Test
    public void expiredPushIsDropped() throws Exception {
        // exp is one second in the past, so the message produces no notification.
        service().onMessageReceived(push(System.currentTimeMillis() - 1000));
        assertEquals(0, notifications().size());
    }

    @Test
    public void newTokenRegistersTheLoggedInDevice() throws Exception {
        login("0912345678", "abc123");
        service().onNewToken("token-member");
        // The new token is stored locally before anything is sent.
        assertEquals("token-member", AppHelper.getFcmToken(RuntimeEnvironment.getApplication()));
        waitUntil(() -> sent("device/register", "token", "token-member"));
        // This runs after the wait above, so the register request has already been logged.
        assertTrue(sent("device/register", "msisdn", "0912345678"));
    }

    /** A guest's device carries the order-message seqs of its order lookups (OrderQueryActivity). */
    @Test
    public void newTokenUpdatesTheGuestDevice() throws Exception {
        startApp();
        // A stored guest seq makes the token go to the guest update call instead of the member
        // registration.
        AppHelper.addGuestDeviceSeq(RuntimeEnvironment.getApplication(), "S7001");
        service().onNewToken("token-guest");
        waitUntil(() -> sent("tapp/guest/updateDevice", "seqs", "S7001"));
        assertTrue(sent("tapp/guest/updateDevice", "token", "token-guest"));
    }
}
