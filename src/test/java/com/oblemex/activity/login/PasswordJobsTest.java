/*
 * Covers registration and password upkeep against the in-process Backend: the SMS-code screen for
 * a number with no password, setting or skipping a password, recovering it by SMS code or owner
 * id, changing it behind a captcha, and the VAS portal's leave prompt. The screen chains reuse the
 * LoginJobsTest helpers. registered goes from the number check through the register screen to the
 * code screen, and codeVerified adds the right code taken from Backend.lastOtp. Stored passwords
 * are compared with md5, which hashes through the app's own AppHelper, so the expected value is
 * computed the same way as the value the backend records.
 */
package com.oblemex.activity.login;

import static com.oblemex.activity.login.LoginJobsTest.captcha;
import static com.oblemex.activity.login.LoginJobsTest.click;
import static com.oblemex.activity.login.LoginJobsTest.dialogText;
import static com.oblemex.activity.login.LoginJobsTest.next;
import static com.oblemex.activity.login.LoginJobsTest.numberCheck;
import static com.oblemex.activity.login.LoginJobsTest.passwordScreen;
import static com.oblemex.activity.login.LoginJobsTest.press;
import static com.oblemex.activity.login.LoginJobsTest.text;
import static com.oblemex.activity.login.LoginJobsTest.type;
import static com.oblemex.activity.login.LoginJobsTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.tstarcs.R;

import org.junit.Test;

import app.util.AppHelper;
import app.util.AppSession;
import backend.Backend;
import support.AppTest;

/** Jobs B7-B12: register, SMS code, set, reset and change the password, VAS portal page. */
public class PasswordJobsTest extends AppTest {
    /**
     * The number check sends this number to registration rather than to the password screen.
     */
    static final String NEW_NUMBER = "0955666777";
    static final String MEMBER = "0912345678";

    static String md5(String s) {
        // Uses the app's own hashing, so expected stored passwords are computed exactly as the app
        // sends them.
        return AppHelper.getMd5HexString(s);
    }

    /** The SMS-code screen for the number without a password, reached from the number check. */
    static LoginRegisterVerifyActivity registered() {
        LoginCheckMsisdnActivity check = numberCheck();
        type(check, R.id.login_check_input_msisdn, NEW_NUMBER);
        click(check, R.id.login_check_submit);
        LoginRegisterActivity register = next(check, LoginRegisterActivity.class);
        // Submitting the register screen is what sends the first SMS code, so the count reads one
        // send on arrival.
        click(register, R.id.login_register_submit);
        return next(register, LoginRegisterVerifyActivity.class);
    }

    @Test
    public void registerNumberSendsCode() {
        LoginRegisterVerifyActivity verify = registered();
        // The backend keeps the last code it sent; codes are six characters long.
        assertEquals(6, Backend.lastOtp(NEW_NUMBER).length());
        assertEquals(NEW_NUMBER, text(verify, R.id.login_register_verify_msisdn));
        assertEquals("已發送驗證碼至下方門號\n今日已發送1次(每日最多發送3次)", text(verify, R.id.login_register_verify_count));
    }

    @Test
    public void verifyAndResendSmsCode() {
        LoginRegisterVerifyActivity verify = registered();
        click(verify, R.id.login_register_verify_submit);
        assertEquals("請輸入簡訊驗證碼", dialogText());
        // Appending a digit gives a seven-character code that can never match the six-character
        // one sent.
        type(verify, R.id.login_register_verify_otp_code, Backend.lastOtp(NEW_NUMBER) + "0");
        click(verify, R.id.login_register_verify_submit);
        waitForDialog("簡訊驗證碼錯誤，請重新輸入");

        // Two resends reach the daily limit of three codes, and the resend link goes.
        String first = Backend.lastOtp(NEW_NUMBER);
        // sent takes the values 2 and 3, the daily totals after each resend, which the count text
        // must show.
        for (int sent = 2; sent <= 3; sent++) {
            click(verify, R.id.login_register_verify_resend);
            String count = "今日已發送" + sent + "次";
            waitUntil(() -> text(verify, R.id.login_register_verify_count).contains(count));
        }
        // A resend issues a new code, so the first code is no longer the latest.
        assertNotEquals(first, Backend.lastOtp(NEW_NUMBER));
        // At the third send the resend link is removed from the layout, not merely disabled.
        assertEquals(View.GONE, verify.findViewById(R.id.login_register_verify_resend).getVisibility());

        // The latest code passes, and the success message is shown over the set-password screen.
        type(verify, R.id.login_register_verify_otp_code, Backend.lastOtp(NEW_NUMBER));
        click(verify, R.id.login_register_verify_submit);
        next(verify, LoginRegisterPasswordActivity.class);
        assertEquals("驗證成功，請設定密碼", dialogText());
    }

    /** The set-password screen, after the right SMS code. */
    static LoginRegisterPasswordActivity codeVerified() {
        LoginRegisterVerifyActivity verify = registered();
        type(verify, R.id.login_register_verify_otp_code, Backend.lastOtp(NEW_NUMBER));
        click(verify, R.id.login_register_verify_submit);
        return next(verify, LoginRegisterPasswordActivity.class);
    }

    @Test
    public void setPasswordAfterCodeThenLoggedIn() throws Exception {
        LoginRegisterPasswordActivity password = codeVerified();
        click(password, R.id.apply_password_submit);
        assertEquals("請輸入新密碼", dialogText());
        // Two characters is below the five-to-twelve range the error message states.
        type(password, R.id.apply_password_input_new_pw, "ab");
        click(password, R.id.apply_password_submit);
        assertEquals("密碼格式錯誤，需為5~12碼數字或英文(大小寫視為不同)", dialogText());

        // Nine letters and digits, inside the allowed range.
        type(password, R.id.apply_password_input_new_pw, "Newpw2024");
        click(password, R.id.apply_password_submit);
        waitForDialog("密碼設定完成");
        assertEquals(md5("Newpw2024"), Backend.account(NEW_NUMBER).getString("password"));
        // Confirming the done message logs the new number in without another password entry.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(AppSession::isLoggedIn);
        assertEquals(NEW_NUMBER, AppSession.msisdn);
    }

    @Test
    public void skippingMakesTheSmsCodeThePassword() throws Exception {
        LoginRegisterPasswordActivity password = codeVerified();
        click(password, R.id.apply_password_skip);
        waitForDialog("密碼設定完成");
        // Skipping stores the hash of the SMS code, so that code becomes the password.
        assertEquals(md5(Backend.lastOtp(NEW_NUMBER)), Backend.account(NEW_NUMBER).getString("password"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(AppSession::isLoggedIn);
    }

    /** The forgotten-password screen, from the login screen's link. */
    static OtpSendPasswordActivity forgotPassword(String msisdn) {
        LoginActivity login = passwordScreen(msisdn);
        click(login, R.id.login_otp_send);
        return next(login, OtpSendPasswordActivity.class);
    }

    @Test
    public void forgotPasswordBySmsCode() throws Exception {
        OtpSendPasswordActivity send = forgotPassword(MEMBER);
        // With an e-mail on file, the owner-id field stays hidden.
        assertEquals(View.GONE, send.findViewById(R.id.send_otp_input_id_layout).getVisibility());
        click(send, R.id.send_otp_submit);
        OtpLoginActivity code = next(send, OtpLoginActivity.class);
        // The code screen shows the send count after the first send.
        assertEquals("今日已發送1次(本日最多發送3次)", text(code, R.id.otp_login_message));

        // The latest SMS code opens the reset-password screen rather than logging in directly.
        type(code, R.id.otp_login_input_pw, Backend.lastOtp(MEMBER));
        click(code, R.id.otp_login_submit);
        OtpPasswordActivity password = next(code, OtpPasswordActivity.class);
        type(password, R.id.apply_password_input_new_pw, "Reset2024");
        click(password, R.id.apply_password_submit);
        waitForDialog("密碼設定完成");
        assertEquals(md5("Reset2024"), Backend.account(MEMBER).getString("password"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(AppSession::isLoggedIn);
        assertEquals(MEMBER, AppSession.msisdn);
    }

    @Test
    public void forgotPasswordByOwnerId() throws Exception {
        // A number with no e-mail on file is asked for the owner's id.
        Backend.account(MEMBER).put("email", "");
        OtpSendPasswordActivity send = forgotPassword(MEMBER);
        assertEquals(View.VISIBLE, send.findViewById(R.id.send_otp_input_id_layout).getVisibility());
        click(send, R.id.send_otp_submit);
        assertEquals("請輸入證號", dialogText());
        type(send, R.id.send_otp_input_id, "Z999999999");
        click(send, R.id.send_otp_submit);
        // A wrong id sends no code, so lastOtp stays null.
        waitForDialog("Email或證號與帳號資料不符");
        assertEquals(null, Backend.lastOtp(MEMBER));

        type(send, R.id.send_otp_input_id, "A123456789");
        click(send, R.id.send_otp_submit);
        next(send, OtpLoginActivity.class);
        // The verify request carries the typed id as custId.
        assertEquals("A123456789", lastRequest("user/forgetpw/verify6").getString("custId"));
        assertEquals(6, Backend.lastOtp(MEMBER).length());
    }

    @Test
    public void changePasswordWithCaptcha() throws Exception {
        loginAndLand(MEMBER, "abc123");
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent());
        click(change, R.id.change_password_submit);
        // The old password is checked first, while every field is still empty.
        assertEquals("請輸入舊密碼", dialogText());

        type(change, R.id.change_pw_old, "wrong1");
        type(change, R.id.change_password_new, "Change99");
        type(change, R.id.change_password_confirm, "Change99");
        // The captcha is answered correctly, so the only wrong field is the old password.
        type(change, R.id.change_password_check, captcha(change));
        click(change, R.id.change_password_submit);
        waitForDialog("舊密碼錯誤");
        // A wrong old password leaves the stored hash unchanged.
        assertEquals(md5("abc123"), Backend.account(MEMBER).getString("password"));

        // Only the old password is retyped; the new password, confirmation and captcha keep their
        // values from the first try, and the submit succeeds with them.
        type(change, R.id.change_pw_old, "abc123");
        click(change, R.id.change_password_submit);
        waitForDialog("密碼已修改完成，下次請使用新密碼登入。");
        assertEquals(md5("Change99"), Backend.account(MEMBER).getString("password"));
        // The negative button of the done message ends the session and returns to the number
        // check, so the next login uses the new password.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> !AppSession.isLoggedIn());
        next(change, LoginCheckMsisdnActivity.class);
    }

    @Test
    public void vasPortalPageAsksBeforeLeaving() {
        loginAndLand(MEMBER, "abc123");
        // The static url is set before the portal opens, and the portal's web view loads it.
        WebViewActivity.url = "https://www.example/vas";
        VASPortalActivity portal = open(VASPortalActivity.class, new Intent());
        WebView web = (WebView) find(portal.getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals("https://www.example/vas", shadowOf(web).getLastLoadedUrl());
        // Delivers back straight to onKeyDown, as the hardware key would.
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The prompt embeds the app name taken from the string resources.
        assertEquals("確定要離開" + portal.getString(R.string.app_name) + "APP 嗎?", dialogText());
    }
}
