/*
 * Robolectric tests for the message centre, the two contact-us forms and the Q&A records, run
 * against the in-process Backend. Like the other suite, alert() and positive() share the static
 * seen dialog, so alerts are read in the order they appear. The form tests fill the captcha by
 * reading the fragment's private captchaResult by reflection, then check the fields of the last
 * /cms/issue/add request. Message tests read the account's "messages" array to confirm what the
 * backend holds after a read or a delete.
 */
package com.oblemex.activity.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.customerservice.contactus.ContactUsActivity;
import com.oblemex.activity.customerservice.messagecenter.MessageCenterActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import api.BitmapHolder;
import app.feedback.MsisdnProblemFragment;
import app.feedback.QualityProblemFragment;
import app.util.AppHelper;
import backend.Backend;
import support.AppTest;

/** Jobs I1-I4: the message centre, the two contact-us forms and the Q&A records. */
public class MessageContactJobsTest extends AppTest {

    /**
     * The dialog alert() last returned; newer dialogs are compared against it, and positive()
     * clicks its button.
     */
    private static Dialog seen;

    /** Waits for a new alert (not the progress dialog) and returns its message. */
    private static String alert() {
        // Unlike the other suite, any non-progress dialog counts here, not only an AlertDialog, so
        // null is ruled out explicitly.
        waitUntil(() -> ShadowDialog.getLatestDialog() != seen && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        seen = ShadowDialog.getLatestDialog();
        return ((TextView) seen.findViewById(android.R.id.message)).getText().toString();
    }

    private static void positive() {
        // android.R.id.button1 is the view id AlertDialog uses for its positive button, so no cast
        // is needed.
        seen.findViewById(android.R.id.button1).performClick();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * optJSONArray gives null when the account has no "messages" key.
     */
    private static JSONArray messages() {
        return Backend.account("0912345678").optJSONArray("messages");
    }

    private static MessageCenterActivity messageCentre() {
        MainActivity main = homeAfterLogin("0912345678", "abc123");
        // The home screen's own message check answers first, so the centre's list is the one kept.
        waitUntil(() -> AppHelper.messageStatusLoaded);
        // The header message icon starts MessageCenterActivity.
        main.findViewById(R.id.headerMessage).performClick();
        MessageCenterActivity centre = open(MessageCenterActivity.class, nextStarted(main));
        ExpandableListView list = centre.findViewById(R.id.notifyMessageExpandableListView);
        // The account starts with two messages, so the list is ready only once both groups are
        // shown.
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        return centre;
    }

    @Test
    public void readingTheUnreadMessageClearsTheBadge() throws Exception {
        MessageCenterActivity centre = messageCentre();
        // The badge shows while an unread message exists.
        View badge = centre.findViewById(R.id.messageCenterCircleNotice);
        assertEquals(View.VISIBLE, badge.getVisibility());

        ((ExpandableListView) centre.findViewById(R.id.notifyMessageExpandableListView)).expandGroup(0);
        // The badge and hasUnreadNotice change right away on expand; the backend's readStatus
        // changes later, hence the wait below.
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(AppHelper.hasUnreadNotice);
        waitUntil(() -> messages().optJSONObject(0).optString("readStatus").equals("Y"));
        ((TabLayout) centre.findViewById(R.id.messageTabLayout)).getTabAt(1).select();
        // The second tab opens the history page outside the app instead of switching the list.
        assertEquals("https://www.example/cs/history", nextStarted(centre).getDataString());
    }

    @Test
    public void deletesTheTickedMessage() throws Exception {
        MessageCenterActivity centre = messageCentre();
        // Delete only works in edit mode, so edit is pressed first.
        centre.findViewById(R.id.editButton).performClick();
        centre.findViewById(R.id.deleteButton).performClick();
        // Deleting with nothing ticked is refused; positive() closes that prompt before the real
        // delete.
        assertEquals("請至少選取一個要刪除的訊息", alert());
        positive();

        ExpandableListView list = centre.findViewById(R.id.notifyMessageExpandableListView);
        // Robolectric does not lay out views on its own; without measure and layout the list has
        // no child rows to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Ticks the second message, so the one with seq "1001" is the one kept.
        list.getChildAt(1).findViewById(R.id.notifyCheckboxLayout).performClick();
        centre.findViewById(R.id.deleteButton).performClick();
        // The confirmation's text is not checked; it is read only so that positive() confirms it.
        alert();
        positive();
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, messages().length());
        assertEquals("1001", messages().getJSONObject(0).getString("seq"));
    }

    private static ContactUsActivity contactUs() {
        // Login comes first so the forms can fill in the user's number, which is checked as
        // cellphone later.
        homeAfterLogin("0912345678", "abc123");
        return open(ContactUsActivity.class, new Intent());
    }

    /** Types the fields both forms share and the captcha shown, and ticks the consent. */
    private static void fillCommon(Fragment fragment, View form) {
        type(form, R.id.telAreaDay, "02");
        type(form, R.id.telNumberDay, "23456789");
        type(form, R.id.email, "user@example.com");
        type(form, R.id.suggestionDesc, "收訊不穩定");
        // captchaResult is private, so it is read by reflection, and its text is typed so the
        // captcha check passes.
        BitmapHolder captcha = ReflectionHelpers.getField(fragment, "captchaResult");
        type(form, R.id.captchaCheck, captcha.text);
        // A click toggles the box, so calling this twice on the same form would untick the
        // consent.
        form.findViewById(R.id.privacyCheckBox).performClick();
    }

    private static <T extends Fragment> T fragment(ContactUsActivity contact, Class<T> type) {
        // Both form fragments are attached to the activity at once, so each is found by type.
        for (Fragment f : contact.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void numberProblemFormRefusesEmptyFieldsThenSends() throws Exception {
        ContactUsActivity contact = contactUs();
        MsisdnProblemFragment fragment = fragment(contact, MsisdnProblemFragment.class);
        View form = fragment.getView();
        Spinner types = form.findViewById(R.id.suggestionType);
        // The category spinner gets its adapter only after the categories load.
        waitUntil(() -> types.getAdapter() != null);
        // The name is cleared so the first submit lists it as missing.
        type(form, R.id.name, "");
        form.findViewById(R.id.submit).performClick();
        String errors = alert();
        // Errors come one per line, with the name first; the description is missing too, since
        // fillCommon has not run yet.
        assertTrue(errors, errors.startsWith("姓名 不能為空白\n"));
        assertTrue(errors, errors.contains("意見描述 不能為空白"));
        positive();

        type(form, R.id.name, "王小明");
        fillCommon(fragment, form);
        // Entry 1 is sent as typeCode "G02", and this form sends requestType 0.
        types.setSelection(1);
        form.findViewById(R.id.submit).performClick();
        assertTrue(alert().startsWith("您的意見已送出"));
        JSONObject sent = lastRequest("/cms/issue/add");
        assertEquals(0, sent.getInt("requestType"));
        assertEquals("G02", sent.getString("typeCode"));
        assertEquals("0912345678", sent.getString("cellphone"));
    }

    @Test
    public void qualityFormSendsTheChosenCategoriesAndPlace() throws Exception {
        ContactUsActivity contact = contactUs();
        QualityProblemFragment fragment = fragment(contact, QualityProblemFragment.class);
        View form = fragment.getView();
        Spinner signal = form.findViewById(R.id.signalType);
        waitUntil(() -> signal.getAdapter() != null);
        Spinner city = form.findViewById(R.id.city);
        assertEquals("臺北市", ((TextView) city.getSelectedView()).getText().toString());

        type(form, R.id.name, "王小明");
        fillCommon(fragment, form);
        ((Spinner) form.findViewById(R.id.suggestionTypeMain)).setSelection(1);
        // Idling lets the main-category selection fill the dependent spinners before they are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        signal.setSelection(1);
        ((Spinner) form.findViewById(R.id.signalStrength)).setSelection(2);
        form.findViewById(R.id.radioButton1).performClick();
        type(form, R.id.address, "忠孝東路一段1號");
        form.findViewById(R.id.submit).performClick();
        assertTrue(alert().startsWith("您的意見已送出"));
        JSONObject sent = lastRequest("/cms/issue/add");
        // The quality form sends requestType 1; main entry 1 gives N02 and its first sub-entry
        // N0201.
        assertEquals(1, sent.getInt("requestType"));
        assertEquals("N02", sent.getString("mainType"));
        assertEquals("N0201", sent.getString("subType"));
        assertEquals("4G", sent.getString("signalType"));
        assertEquals("2", sent.getString("signalStrength"));
        assertEquals("臺北市", sent.getString("city"));
        assertEquals("中正區", sent.getString("area"));
    }

    @Test
    public void formsRefuseACategoryLeftBlank() throws Exception {
        // No general category is offered, and one signal category has no entries.
        JSONObject categories = Backend.state().getJSONObject("feedbackCategories");
        // The general list is emptied, and a signal category with an empty childList is added.
        categories.put("genCategoryList", new JSONArray());
        categories.getJSONArray("netCategoryList").put(new JSONObject().put("callType", "N03").put("crmName", "其他")
                .put("crmValue", "其他").put("childList", new JSONArray()));
        // Clearing the cached reply makes the forms fetch the changed categories instead of
        // reusing old ones.
        AppHelper.categoryResponse = null;
        ContactUsActivity contact = contactUs();
        MsisdnProblemFragment number = fragment(contact, MsisdnProblemFragment.class);
        View form = number.getView();
        waitForAnswers();
        type(form, R.id.name, "王小明");
        fillCommon(number, form);
        form.findViewById(R.id.submit).performClick();
        // trim removes the trailing newline of the error list.
        assertEquals("意見類別 不能為空白", alert().trim());
        positive();

        QualityProblemFragment quality = fragment(contact, QualityProblemFragment.class);
        View qualityForm = quality.getView();
        type(qualityForm, R.id.name, "王小明");
        fillCommon(quality, qualityForm);
        qualityForm.findViewById(R.id.radioButton1).performClick();
        type(qualityForm, R.id.address, "忠孝東路一段1號");
        Spinner main = qualityForm.findViewById(R.id.suggestionTypeMain);
        // The main category is changed twice, with an idle after each so the sub-list is rebuilt.
        // The submit is then refused with the same blank-category message as the number form.
        main.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        qualityForm.findViewById(R.id.submit).performClick();
        assertEquals("意見類別 不能為空白", alert().trim());
    }

    @Test
    public void recordsFromTheContactMenuListAndMarkRead() throws Exception {
        ContactUsActivity contact = contactUs();
        // The record menu item starts ContactUsRecordActivity.
        shadowOf(contact).clickMenuItem(R.id.record);
        ContactUsRecordActivity records = open(ContactUsRecordActivity.class, nextStarted(contact));
        // The container's first child is the page, and the page's first child is the list that
        // gets two rows.
        ViewGroup page = (ViewGroup) ((ViewGroup) records.findViewById(R.id.contactUsRecordContainer)).getChildAt(0);
        ViewGroup list = (ViewGroup) page.getChildAt(0);
        waitUntil(() -> list.getChildCount() == 2);
        ViewGroup record = (ViewGroup) list.getChildAt(1);
        // The question title is the second child of the row.
        assertEquals("本期帳單金額比上期高", ((TextView) record.getChildAt(1)).getText().toString());
        // Clicking a record marks its reply read; the request is sent later, so the test waits for
        // it.
        record.performClick();
        waitUntil(() -> !requests("/crm/replyIssueRead").isEmpty());
    }
}
