/*
 * Tests the carrier-billing settings: raising the user quota, setting a security code to turn
 * micropayment on, turning carrier billing off, and a quota the back end refuses. Every test
 * checks both the message the app shows and the account's dcb object in Backend. That object
 * outlives a test, so a test that changes a limit restores it in finally.
 */
package com.oblemex.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.cbmp.CheckLockActivity;
import com.oblemex.activity.cbmp.SetSecurityCodeActivity;
import com.oblemex.activity.cbmp.UserQuotaActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import api.BitmapHolder;
import backend.Backend;
import support.AppTest;

/** Jobs G1-G3: carrier billing and micropayment on/off, the security code, the quota. */
public class CarrierBillingJobsTest extends AppTest {

    /** Opens the carrier-billing settings from the My-account tab, as the user does. */
    private static UserQuotaActivity quotaSettings() {
        // Footer tab 3 is the account tab. The wait ends once the micropayment checkbox has a tag,
        // which is the point at which the settings answer has been applied to the switches.
        MyPackageActivity account = footerTab(homeAfterLogin("0912345678", "abc123"), 3, MyPackageActivity.class);
        account.findViewById(R.id.myTstarUserSetting).performClick();
        UserQuotaActivity quota = open(UserQuotaActivity.class, nextStarted(account));
        waitUntil(() -> quota.<CheckBox>findViewById(R.id.check_lock_mpg).getTag() != null);
        return quota;
    }

    /**
     * Presses the positive button of the latest dialog. It fails with a ClassCastException if that
     * dialog is not an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject dcb() throws Exception {
        return Backend.account("0912345678").getJSONObject("dcb");
    }

    @Test
    public void changeTheQuota() throws Exception {
        UserQuotaActivity quota = quotaSettings();
        assertEquals("$1,000元", quota.<TextView>findViewById(R.id.user_quota_quota).getText().toString());
        assertEquals("$750元", quota.<TextView>findViewById(R.id.user_quota_creditQuota).getText().toString());
        Spinner choices = quota.findViewById(R.id.user_quota_availableQuota);
        // Position 3 of the spinner holds 2000. Submitting it and confirming must show the new
        // quota with a thousands separator and store 2000 in the back end.
        assertEquals("2000", choices.getItemAtPosition(3));
        choices.setSelection(3);
        quota.findViewById(R.id.user_quota_submit).performClick();
        confirm();
        waitUntil(() -> showing("你的可用額度已經調整為2,000元"));
        assertEquals(2000, dcb().optInt("userQuota"));
    }

    @Test
    public void setTheSecurityCodeToTurnMicropaymentOn() throws Exception {
        UserQuotaActivity quota = quotaSettings();
        CheckBox micropayment = quota.findViewById(R.id.check_lock_mpg);
        micropayment.performClick();
        // No code yet: the switch stays off and the code screen opens.
        assertEquals(false, micropayment.isChecked());
        // Confirming the prompt opens the security-code screen, whose started intent is then
        // opened as a real activity.
        confirm();
        SetSecurityCodeActivity code = open(SetSecurityCodeActivity.class, nextStarted(quota));
        code.<EditText>findViewById(R.id.set_security_new).setText("135790");
        // A confirm code differing by one digit is refused with a message straight away, before
        // the captcha field is even filled.
        code.<EditText>findViewById(R.id.set_security_confirm).setText("135791");
        code.findViewById(R.id.set_security_submit).performClick();
        assertTrue(showing("交易安全碼輸入前後不一致，請再次確認"));

        code.<EditText>findViewById(R.id.set_security_confirm).setText("135790");
        // The captcha answer is read from the activity, since the image itself cannot be read in a
        // test.
        code.<EditText>findViewById(R.id.set_security_check).setText(captcha(code));
        code.findViewById(R.id.set_security_submit).performClick();
        waitUntil(() -> showing("服務已開啟"));
        assertEquals("Y", dcb().optString("mpgSwitch"));
        assertEquals("135790", dcb().optString("securityCode"));
        // Confirming the success dialog must lead back to UserQuotaActivity.
        confirm();
        assertEquals(UserQuotaActivity.class.getName(), nextStarted(code).getComponent().getClassName());
    }

    @Test
    public void turnCarrierBillingOff() throws Exception {
        // Nothing in the app opens this screen; it is opened as its twin UserQuotaActivity is.
        homeAfterLogin("0912345678", "abc123");
        CheckLockActivity lock = open(CheckLockActivity.class, new Intent());
        CheckBox carrierBilling = lock.findViewById(R.id.check_lock_bcd);
        // The same tag wait applies here. The account starts with carrier billing on, and a single
        // click must turn it off with no confirmation dialog.
        waitUntil(() -> carrierBilling.getTag() != null);
        assertTrue(carrierBilling.isChecked());
        carrierBilling.performClick();
        waitUntil(() -> showing("服務已關閉"));
        assertEquals("N", dcb().optString("dcbSwitch"));
    }

    @Test
    public void quotaOverTheNewLimitIsRefused() throws Exception {
        UserQuotaActivity quota = quotaSettings();
        int before = dcb().optInt("userQuota");
        // The limit drops after the choices were shown: the back end refuses 2000.
        dcb().put("maxQuota", 1500);
        // The limit is put back to 3000 in finally so later tests see the original state. The
        // refused request must leave userQuota unchanged.
        try {
            quota.<Spinner>findViewById(R.id.user_quota_availableQuota).setSelection(3);
            quota.findViewById(R.id.user_quota_submit).performClick();
            confirm();
            waitUntil(() -> showing("額度需為500元的倍數且不超過1500元"));
            assertEquals(before, dcb().optInt("userQuota"));
        } finally {
            dcb().put("maxQuota", 3000);
        }
    }

    /** The code the captcha image shows, as the user reads it. */
    private static String captcha(SetSecurityCodeActivity code) throws Exception {
        // Reads the private captchaHolder field by reflection, so renaming that field breaks this
        // helper with NoSuchFieldException.
        Field holder = SetSecurityCodeActivity.class.getDeclaredField("captchaHolder");
        holder.setAccessible(true);
        return ((BitmapHolder) holder.get(code)).text;
    }
}
