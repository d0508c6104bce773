/*
 * Runs account-settings flows end to end under Robolectric: each test logs in through AppTest
 * helpers, opens the screen the app would open, drives its views, and checks both the dialog or
 * toast shown and the account record kept by Backend. Private helpers wrap the common moves:
 * follow clicks a view and opens the activity it started, nextDialog and awaitDialog wait for the
 * next non-progress dialog, press clicks an alert button and drains the main looper, and state
 * reads a field back from Backend. Tests that change a shared Backend account put the field back
 * at the end, so later tests start from the same values.
 */
package com.oblemex.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.login.LoginActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppHelper;
import app.util.AppSession;
import backend.Backend;
import model.City;
import model.Town;
import support.AppTest;

/**
 * Jobs of the member centre and account settings (C1-C15): each starts from the screen that
 * opens it after a log-in through the app's screens, against the back-end stand-in. Jobs whose
 * key literal can't encrypt end at the stand-in's refusal, which the screen shows.
 */
public class AccountJobsTest extends AppTest {
    /**
     * The message the Backend's refusal of a request shows in a dialog; every flow whose request
     * is refused asserts this text.
     */
    private static final String REFUSED = "無法解讀的請求";

    /**
     * Logs in, opens the member centre with an explicit intent and returns only once the billing
     * profile is loaded and the push switch shows its stored state.
     */
    private static MemberCenterActivity memberCenter(String msisdn, String password) {
        LoginActivity login = loginAndLand(msisdn, password);
        MemberCenterActivity center = open(MemberCenterActivity.class, new Intent(login, MemberCenterActivity.class));
        // every account of the stand-in allows marketing push: checked once the setting is read
        waitUntil(() -> AppHelper.billingProfile != null && ((CheckBox) center.findViewById(R.id.allowPushMsg)).isChecked());
        return center;
    }

    /** Clicks a view and opens the screen it starts, which must be of the given type. */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        // The class-name assertion fails with a clear message if the click starts another screen,
        // before open tries to build it.
        from.findViewById(viewId).performClick();
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Runs the action and waits for the dialog it leads to (progress dialogs aside). */
    private static Dialog nextDialog(Runnable action) {
        // Capturing the latest dialog first lets awaitDialog ignore a dialog already on screen,
        // such as an earlier result still showing.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        return awaitDialog(before);
    }

    private static Dialog awaitDialog(Dialog before) {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Progress dialogs are skipped, so a spinner raised while a request runs is not taken
            // as the answer; the dialog must also still be showing.
            return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
        });
        // Reads the latest dialog again, which is the one the condition matched unless another
        // appears in between.
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Both framework and AppCompat alert dialogs put their body text in android.R.id.message,
        // so this works for either kind.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(Dialog dialog, int which) {
        // The app uses both AlertDialog classes, which share no getButton type, so press branches;
        // any other dialog class fails the AppCompat cast.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idling the main looper runs the button listener and any UI updates it posts before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        // setSelection delivers onItemSelected through the looper; idling lets the listener fill
        // dependent views, such as the town list, before the caller reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String state(String msisdn, String field) {
        // Returns the field as text; for a field the account lacks, opt returns null and the
        // toString call throws rather than giving a default.
        return Backend.account(msisdn).opt(field).toString();
    }

    // C1: the profile, the keep-login switch and the marketing-push switch.
    @Test
    public void memberProfileShowsTheAccountAndSavesTheSwitches() {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        assertEquals("小明", text(center, R.id.userNickname));
        assertEquals("電子帳單", text(center, R.id.billType));
        CheckBox push = center.findViewById(R.id.allowPushMsg);

        // Clicking unticks the switch and sends the change; the success dialog and allowAdv now
        // "N" confirm that the back end stored it.
        Dialog done = nextDialog(push::performClick);
        assertEquals("變更成功", message(done));
        assertEquals("N", state("0912345678", "allowAdv"));

        assertTrue(((CheckBox) center.findViewById(R.id.keepLogin)).isChecked());
        // Tapping the title row toggles keep-login off, which turns off auto-login and clears the
        // stored password to an empty string.
        center.findViewById(R.id.keepLoginTitle).performClick();
        assertFalse(AppHelper.isAutoLogin(center));
        assertEquals("", AppHelper.getPassword(center));
    }

    // C2: the nickname's key literal can't encrypt; the screen shows the stand-in's refusal.
    @Test
    public void editNicknameShowsTheRefusal() {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        EditNickNameActivity edit = follow(center, R.id.editNickname, EditNickNameActivity.class);
        // An empty nickname is caught on the screen with an inline alert; no dialog is raised and
        // no request is sent.
        edit.findViewById(R.id.newNickName_submit).performClick();
        assertEquals("請輸入暱稱", text(edit, R.id.sameNickNameAlert));

        type(edit, R.id.newNickName, "阿明");
        Dialog refused = nextDialog(() -> edit.findViewById(R.id.newNickName_submit).performClick());
        assertEquals(REFUSED, message(refused));
        // The account keeps its old nickname because the refused request changed nothing.
        assertEquals("小明", state("0912345678", "nickname"));
    }

    // C3: the login e-mail verification link.
    @Test
    public void loginEmailVerificationSendsTheLink() {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        VerifyEmailActivity verify = follow(center, R.id.editLoginEmail, VerifyEmailActivity.class);
        assertEquals("ming@example.com", text(verify, R.id.verifyEmail));
        // "ming.new" has no @, so the format check raises its dialog before any request.
        type(verify, R.id.verifyEmail, "ming.new");
        Dialog wrong = nextDialog(() -> verify.findViewById(R.id.verifyEmailSubmit).performClick());
        assertEquals("輸入 Email 格式錯誤", message(wrong));

        type(verify, R.id.verifyEmail, "ming.new@example.com");
        verify.findViewById(R.id.verifyEmailSubmit).performClick();
        // The screen finishes itself on success; the account's email then switches, emailStatus
        // "N" marks the new address as unverified, and lastOtp proves a code was issued.
        waitUntil(verify::isFinishing);
        waitUntil(() -> "ming.new@example.com".equals(state("0912345678", "email")));
        assertEquals("N", state("0912345678", "emailStatus"));
        assertNotNull(Backend.lastOtp("0912345678"));
    }

    // C4: the bill e-mail's key literal can't encrypt.
    @Test
    public void billEmailChangeShowsTheRefusal() {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        EditEmailActivity edit = follow(center, R.id.editEmail, EditEmailActivity.class);
        assertEquals("ming@example.com", text(edit, R.id.editEmail_email));
        // The current address is prefilled from the account, but an empty new-address field still
        // raises the prompt dialog before sending.
        Dialog empty = nextDialog(() -> edit.findViewById(R.id.submit).performClick());
        assertEquals("請輸入Email", message(empty));

        type(edit, R.id.newEmail, "bill@example.com");
        Dialog refused = nextDialog(() -> edit.findViewById(R.id.submit).performClick());
        assertEquals(REFUSED, message(refused));
        assertEquals("ming@example.com", state("0912345678", "email"));
    }

    // C5: from paper to e-bill through the bill-type screen; the agreement must be accepted.
    @Test
    public void eBillApplicationNeedsTheAgreementThenShowsTheRefusal() throws Exception {
        Backend.account("0912345678").put("billType", "P");
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        ChangeBillTypeActivity billType = follow(center, R.id.editBillType, ChangeBillTypeActivity.class);
        // Spinner position 0 picks the e-bill route here; position 1 picks paper billing in the
        // next test.
        select(billType, R.id.billType, 0);
        ApplyEbillActivity ebill = follow(billType, R.id.billTypeSubmit, ApplyEbillActivity.class);

        type(ebill, R.id.newEmail, "paper@example.com");
        Dialog unchecked = nextDialog(() -> ebill.findViewById(R.id.submit).performClick());
        assertEquals("請勾選同意範例電信電子帳單服務協定！", message(unchecked));

        // Ticking the checkbox opens the agreement text, and its positive button accepts it, so
        // the next submit passes the check and reaches the back end.
        Dialog agreement = nextDialog(() -> ebill.findViewById(R.id.ebillCheckbox).performClick());
        press(agreement, DialogInterface.BUTTON_POSITIVE);
        Dialog refused = nextDialog(() -> ebill.findViewById(R.id.submit).performClick());
        assertEquals(REFUSED, message(refused));
        // The bill type stays "P" because the refused request changed nothing.
        assertEquals("P", state("0912345678", "billType"));
        Backend.account("0912345678").put("billType", "E");
    }

    // C6: to paper bill: the address form starts from the billing address; a P.O. box is refused.
    @Test
    public void paperBillWithAddressShowsTheRefusal() {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        ChangeBillTypeActivity billType = follow(center, R.id.editBillType, ChangeBillTypeActivity.class);
        select(billType, R.id.billType, 1);
        ApplyAddressActivity address = follow(billType, R.id.billTypeSubmit, ApplyAddressActivity.class);
        // The form starts from the account's current billing address.
        assertEquals("松仁路100號", text(address, R.id.change_address_current_addr));

        type(address, R.id.change_address_edit, "台北郵局第100號信箱");
        address.findViewById(R.id.change_address_submit).performClick();
        // The P.O. box address is rejected by a toast on the screen, with no dialog and no
        // request.
        assertEquals("帳寄地址請勿為郵政信箱", ShadowToast.getTextOfLatestToast());

        type(address, R.id.change_address_edit, "松仁路200號");
        Dialog refused = nextDialog(() -> address.findViewById(R.id.change_address_submit).performClick());
        assertEquals(REFUSED, message(refused));
        assertEquals("E", state("0912345678", "billType"));
    }

    // C7: the postal billing address; an empty street is refused before sending.
    @Test
    public void postalAddressChangeShowsTheRefusal() throws Exception {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        ChangeAddressActivity change = follow(center, R.id.editAddress, ChangeAddressActivity.class);
        // A single space counts as empty, so the street is trimmed before the check and the toast
        // appears.
        type(change, R.id.change_address_edit, " ");
        change.findViewById(R.id.change_address_submit).performClick();
        assertEquals("欄位不能為空", ShadowToast.getTextOfLatestToast());

        type(change, R.id.change_address_edit, "中正三路10號");
        Dialog refused = nextDialog(() -> change.findViewById(R.id.change_address_submit).performClick());
        assertEquals(REFUSED, message(refused));
        // The account's address object keeps its original street, as the request was refused.
        assertEquals("松仁路100號", Backend.account("0912345678").getJSONObject("address").getString("address"));
    }

    // The zip-code list the start-up writes is what the address pickers offer,
    // starting from the billing city; choosing a city fills its districts.
    @Test
    public void startUpZipCodesFillTheAddressPickers() throws Exception {
        // Appends one city with two districts to the zip-code list that start-up reads and writes
        // for the pickers.
        Backend.state().getJSONArray("zipCodes").put(new JSONObject().put("city", "花蓮縣").put("district", "花蓮市").put("zipCode", "970"))
                .put(new JSONObject().put("city", "花蓮縣").put("district", "吉安鄉").put("zipCode", "973"));
        // Moves the billing address to another city so the preselected city in the picker can be
        // checked.
        Backend.account("0912345678").getJSONObject("address").put("zip", "806").put("city", "高雄市").put("state", "前鎮區");
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        ChangeAddressActivity change = follow(center, R.id.editAddress, ChangeAddressActivity.class);
        Spinner cities = change.findViewById(R.id.change_address_city);
        Spinner towns = change.findViewById(R.id.change_address_town);
        // Six cities are offered, and index 5 is the added city, the last in the list, so
        // selecting 5 below loads only its districts.
        assertEquals(6, cities.getCount());
        assertEquals("高雄市", ((City) cities.getSelectedItem()).name);

        select(change, R.id.change_address_city, 5);
        // Two towns, in the order they were added: index 0 is zip 970 and index 1 is zip 973.
        assertEquals(2, towns.getCount());
        assertEquals("吉安鄉", ((Town) towns.getItemAtPosition(1)).name);
        assertEquals("973", ((Town) towns.getItemAtPosition(1)).zipcode);
    }

    // C8: deleting the account from the member centre logs out.
    @Test
    public void deleteAccountFromTheMemberCentreLogsOut() throws Exception {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        Dialog confirm = nextDialog(() -> center.findViewById(R.id.deleteAccount).performClick());
        // The confirm dialog's positive button sends the deletion request, and the acceptance
        // dialog follows once the answer arrives.
        Dialog done = nextDialog(() -> press(confirm, DialogInterface.BUTTON_POSITIVE));
        assertEquals("帳號刪除申請已受理", message(done));
        assertEquals("Y", state("0912345678", "deleted"));
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppSession.isLoggedIn());
        Backend.account("0912345678").put("deleted", "N");
    }

    // C8: the password screen of account deletion (nothing opens it): its key literal can't encrypt.
    @Test
    public void deleteAccountWithPasswordShowsTheRefusal() {
        LoginActivity login = loginAndLand("0912345678", "abc123");
        DeleteAccountActivity delete = open(DeleteAccountActivity.class, new Intent(login, DeleteAccountActivity.class));
        // Submit stays disabled until the confirmation checkbox is ticked.
        assertFalse(delete.findViewById(R.id.deleteAccountSubmit).isEnabled());
        delete.findViewById(R.id.deleteAccountCheckBox).performClick();
        assertTrue(delete.findViewById(R.id.deleteAccountSubmit).isEnabled());
        type(delete, R.id.deleteAccountPW, "wrong1");
        // A wrong password is caught with its own dialog before any confirmation; only the right
        // one leads to the confirm dialog and then the refusal.
        Dialog wrong = nextDialog(() -> delete.findViewById(R.id.deleteAccountSubmit).performClick());
        assertEquals("密碼錯誤，請重新輸入", message(wrong));

        type(delete, R.id.deleteAccountPW, "abc123");
        Dialog confirm = nextDialog(() -> delete.findViewById(R.id.deleteAccountSubmit).performClick());
        Dialog refused = nextDialog(() -> press(confirm, DialogInterface.BUTTON_POSITIVE));
        assertEquals(REFUSED, message(refused));
        // The account remains undeleted because the request was refused.
        assertEquals("N", state("0912345678", "deleted"));
    }

    // C9: the version row opens the version details.
    @Test
    public void versionDetailsShowTheAppVersion() {
        MemberCenterActivity center = memberCenter("0912345678", "abc123");
        ShowVersionDetailActivity detail = follow(center, R.id.version, ShowVersionDetailActivity.class);
        // The label is "V " followed by the version DeviceInfo reports.
        assertEquals("V " + app.util.DeviceInfo.getAppVersion(), text(detail, R.id.version));
    }

    // C10: plan and contract: its key literals can't encrypt; the dates show on tap.
    @Test
    public void planAndContractShowsTheRefusalAndTheDates() {
        LoginActivity login = loginAndLand("0912345678", "abc123");
        AppHelper.navigateTo(login, "contract", "", false);
        Intent next = nextStarted(login);
        // The baseline is captured before open because the refusal dialog appears while the screen
        // is created, so nextDialog can't wrap the action.
        Dialog before = ShadowDialog.getLatestDialog();
        MyProjectActivity project = open(MyProjectActivity.class, next);
        assertEquals(REFUSED, message(awaitDialog(before)));
        assertEquals("4G 599 吃到飽", text(project, R.id.myProjectName));

        // The contract dates are filled only after the date button is tapped.
        project.findViewById(R.id.myProjectContractDateBtn).performClick();
        assertEquals("2024/05/05 ~ 2026/05/04", text(project, R.id.myProjectContractDateText));
    }

    // C11: the contract term.
    @Test
    public void contractTermShowsTheDates() {
        LoginActivity login = loginAndLand("0912345678", "abc123");
        AppHelper.navigateTo(login, "contractTerm", "", false);
        ContractTermActivity term = open(ContractTermActivity.class, nextStarted(login));
        assertEquals("2024/05/05", text(term, R.id.contractDateActive));
        assertEquals("2026/05/04", text(term, R.id.contractDateExpired));
    }

    // C12: the old-bird 5G trial (nothing opens it): device check, apply, then cancel.
    @Test
    public void oldBird5gTrialChecksTheDeviceAppliesAndCancels() throws Exception {
        // Marks the merger agreement as accepted so this login lands directly, without the consent
        // dialog.
        Backend.account("0922333444").put("agreement", "Y");
        LoginActivity login = loginAndLand("0922333444", "Pass5678");
        OldBird5gExpActivity trial = open(OldBird5gExpActivity.class, new Intent(login, OldBird5gExpActivity.class));
        // Non-empty device wording marks the end of the device check, after which the device and
        // offer texts are read.
        waitUntil(() -> !text(trial, R.id.odlBird5G_deviceWording).isEmpty());
        assertFalse(text(trial, R.id.odlBird5G_device).isEmpty());
        assertEquals("您可免費體驗 5G 30 天", text(trial, R.id.odlBird5G_wording));
        assertEquals("立即體驗", text(trial, R.id.odlBird5G_apply));

        Dialog confirm = nextDialog(() -> trial.findViewById(R.id.odlBird5G_apply).performClick());
        Dialog applied = nextDialog(() -> press(confirm, DialogInterface.BUTTON_POSITIVE));
        assertEquals("5G體驗申請成功", message(applied));
        press(applied, DialogInterface.BUTTON_POSITIVE);
        // After OK, the button label flips to cancel, which the wait detects once the screen
        // reloads the trial state.
        waitUntil(() -> text(trial, R.id.odlBird5G_apply).equals("取消體驗"));
        assertEquals("Y", Backend.account("0922333444").getJSONObject("oldBird5gExp").getString("oldBird5gExping"));

        Dialog cancel = nextDialog(() -> trial.findViewById(R.id.odlBird5G_apply).performClick());
        Dialog cancelled = nextDialog(() -> press(cancel, DialogInterface.BUTTON_POSITIVE));
        assertEquals("5G體驗已取消", message(cancelled));
        assertEquals("N", Backend.account("0922333444").getJSONObject("oldBird5gExp").getString("oldBird5gExping"));
    }

    // C12: an application the back end refuses shows its reason and changes nothing.
    @Test
    public void oldBird5gTrialRefusedByTheBackEndShowsTheReason() throws Exception {
        Backend.account("0922333444").put("agreement", "Y");
        LoginActivity login = loginAndLand("0922333444", "Pass5678");
        OldBird5gExpActivity trial = open(OldBird5gExpActivity.class, new Intent(login, OldBird5gExpActivity.class));
        waitUntil(() -> !text(trial, R.id.odlBird5G_deviceWording).isEmpty());
        Backend.account("0922333444").getJSONObject("oldBird5gExp").put("showOldBird5gExp", "N");

        Dialog confirm = nextDialog(() -> trial.findViewById(R.id.odlBird5G_apply).performClick());
        Dialog refused = nextDialog(() -> press(confirm, DialogInterface.BUTTON_POSITIVE));
        assertEquals("您目前不符合體驗資格", message(refused));
        assertEquals("N", Backend.account("0922333444").getJSONObject("oldBird5gExp").getString("oldBird5gExping"));
        Backend.account("0922333444").getJSONObject("oldBird5gExp").put("showOldBird5gExp", "Y");
    }

    // C13: the referral rewards, from the button of the account tab: the tab's query (5123) has a
    // key literal that can't encrypt, so the stand-in refuses it and the record screen stays empty.
    @Test
    public void referralRewardsStayEmptyAfterTheRefusal() {
        LoginActivity login = loginAndLand("0912345678", "abc123");
        MyPackageActivity pkg = open(MyPackageActivity.class, new Intent(login, MyPackageActivity.class));
        // Waiting for mgmReward ensures the tab's load has finished before the record button is
        // followed.
        waitUntil(() -> AppHelper.mgmReward != null);
        assertEquals("E0001", AppHelper.mgmReward.code);
        MgmRecordActivity record = follow(pkg, R.id.mgmRecordButton, MgmRecordActivity.class);
        // The record screen shows no amount and no rows, as no records arrived.
        assertEquals("", text(record, R.id.mgmRecordAmt));
        assertEquals(0, ((ViewGroup) record.findViewById(R.id.mgmRecordListView)).getChildCount());
    }

    private static ViewGroup vasGroups(VasActivity vas) {
        ViewGroup groups = vas.findViewById(R.id.svc_group_list);
        // The Backend offers two service groups, so a count of 2 means both have rendered.
        waitUntil(() -> groups.getChildCount() == 2);
        return groups;
    }

    // C14: the VAS groups (nothing opens this screen) and the cancellation of an applied service.
    @Test
    public void vasGroupsListTheGroupsAndCancelAnAppliedService() {
        LoginActivity login = loginAndLand("0912345678", "abc123");
        VasActivity vas = open(VasActivity.class, new Intent(login, VasActivity.class));
        ViewGroup groups = vasGroups(vas);
        assertEquals("影音娛樂", ((TextView) groups.getChildAt(0).findViewById(R.id.ott_group_name)).getText().toString());

        ViewGroup appliedList = vas.findViewById(R.id.add_value_service_applied_list);
        Dialog cancel = nextDialog(() -> appliedList.getChildAt(0).findViewById(R.id.add_value_service_cancel).performClick());
        assertEquals("確定要取消影音串流?", message(cancel));
        Dialog cancelled = nextDialog(() -> press(cancel, DialogInterface.BUTTON_POSITIVE));
        assertEquals("影音串流已取消", message(cancelled));
        assertFalse(Backend.appliedServices("0912345678").contains("VAS001"));
        // The cancelled row still shows until OK on the result dialog reloads the list, so
        // cancelling it again reaches the back end and gets the not-applied reply.
        Dialog again = nextDialog(() -> appliedList.getChildAt(0).findViewById(R.id.add_value_service_cancel).performClick());
        assertEquals("您未申辦影音串流", message(nextDialog(() -> press(again, DialogInterface.BUTTON_POSITIVE))));
        // OK on the cancellation reloads the list, which no longer shows the cancelled service.
        press(cancelled, DialogInterface.BUTTON_NEGATIVE);
        // waitForAnswers lets the reload started by OK finish before the list is checked.
        waitForAnswers();
        assertEquals(0, appliedList.getChildCount());
        assertFalse(vas.findViewById(R.id.add_value_service_applied_layout).isShown());
    }

    // C15: applying for a service of a group needs its agreement; a group opens its landing page.
    @Test
    public void serviceGroupApplyNeedsTheAgreementAndTheLandingPageOpens() {
        LoginActivity login = loginAndLand("0912345678", "abc123");
        VasActivity vas = open(VasActivity.class, new Intent(login, VasActivity.class));
        ViewGroup groups = vasGroups(vas);
        groups.getChildAt(0).findViewById(R.id.ott_group_apply).performClick();
        SvcGroupApplyActivity apply = open(SvcGroupApplyActivity.class, nextStarted(vas));
        // Child 1 of the item list is the music service, whose agreement is tested here.
        View music = ((ViewGroup) apply.findViewById(R.id.svc_item_list)).getChildAt(1);
        Dialog unchecked = nextDialog(() -> music.findViewById(R.id.ott_svc_apply).performClick());
        assertEquals("請勾選同意【音樂暢聽線上契約內容】", message(unchecked));
        Dialog contract = nextDialog(() -> music.findViewById(R.id.ott_svc_agreement_check).performClick());
        // The negative button only closes the contract text; the tick stays, since the next apply
        // gets a confirm dialog and not the prompt.
        press(contract, DialogInterface.BUTTON_NEGATIVE);
        Dialog confirm = nextDialog(() -> music.findViewById(R.id.ott_svc_apply).performClick());
        Dialog applied = nextDialog(() -> press(confirm, DialogInterface.BUTTON_POSITIVE));
        assertEquals("音樂暢聽申辦成功", message(applied));
        // VAS002 is now in the account's applied services.
        assertTrue(Backend.appliedServices("0912345678").contains("VAS002"));
        press(applied, DialogInterface.BUTTON_POSITIVE);
        waitUntil(apply::isFinishing);

        groups.getChildAt(1).findViewById(R.id.ott_group_landing_page).performClick();
        // The second group's landing link starts the landing screen, titled with that group's
        // name.
        Intent landing = nextStarted(vas);
        assertEquals(SvcGroupLandingPageActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("安全防護", open(SvcGroupLandingPageActivity.class, landing).getTitle().toString());
    }
}
