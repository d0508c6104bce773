/*
 * Drives the shop screens through real views: applying for value-added services from the apply
 * tab, the banners on the apply tabs and in the mall, the e-mall category tree, and the service
 * search. Each test starts from a guest or signed-in home screen and clicks through the screens.
 * It replays each started intent into the next activity with open, then checks both what is drawn
 * and what the scripted Backend recorded. Lists filled from back-end answers are empty at first,
 * so they are polled with waitUntil before they are read. Dialog checks always read the latest
 * dialog from ShadowDialog, so comparing dialog identities is how a test proves that no new dialog
 * opened.
 */
package com.oblemex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblemex.activity.bill.mybill.AddValueService;
import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import api.Category;

import app.util.AppHelper;

import backend.Backend;
import support.AppTest;

/** Jobs D1-D5: apply for services, the apply tabs' and the mall's banners, e-mall categories, service search. */
public class ShopJobsTest extends AppTest {

    /**
     * Reads the text of the TextView with the given id under view. A missing id or a view of
     * another kind makes the test fail with an exception rather than compare a wrong value.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Message text of whichever dialog was shown last. It throws if no dialog has been shown yet
     * or the dialog has no message view, which is why the no-match test checks getLatestDialog for
     * null before calling it inside waitUntil.
     */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds every row afresh from the adapter with a null convertView instead of reading the
     * ListView's children, so rows that were never laid out are still counted. Each row must carry
     * a searchItemTitle TextView.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.searchItemTitle));
        }
        return titles;
    }

    /**
     * Opens a fresh search screen each time, types the keyword and presses the search icon. An
     * empty keyword is passed through unchanged, which the no-keyword test relies on.
     */
    private static ServiceSearchActivity search(String keyword) {
        ServiceSearchActivity search = open(ServiceSearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.searchEditText)).setText(keyword);
        search.findViewById(R.id.searchImageView).performClick();
        return search;
    }

    @Test
    public void applyOnlineFromAGroupEndsAtTheRefusal() {
        // Footer tab 1 is the apply tab for a signed-in user. The group list is filled from the
        // back end, so the test waits for exactly two groups before reading their titles in the
        // order they are served.
        ApplyServiceActivity apply = footerTab(homeAfterLogin("0912345678", "abc123"), 1, ApplyServiceActivity.class);
        ViewGroup groups = apply.findViewById(R.id.svgGroupList);
        waitUntil(() -> groups.getChildCount() == 2);
        assertEquals("影音娛樂", text(groups.getChildAt(0), R.id.svcGroupTitle));
        assertEquals("安全防護", text(groups.getChildAt(1), R.id.svcGroupTitle));

        // Clicking the second group's layout starts SvcActivity. The intent it started is opened
        // as a real activity so that its plan list can be driven.
        groups.getChildAt(1).findViewById(R.id.myTstarSvcLayout).performClick();
        SvcActivity svc = open(SvcActivity.class, nextStarted(apply));
        ViewGroup plans = svc.findViewById(R.id.myTstarSvcList);
        assertEquals("行動防毒", text(plans.getChildAt(0), R.id.checkBoxText));
        // Apply with no plan picked opens nothing.
        Dialog none = ShadowDialog.getLatestDialog();
        svc.findViewById(R.id.onlineApplyButton).performClick();
        assertSame(none, ShadowDialog.getLatestDialog());
        // Tapping the radio area selects the first plan, and the apply button's label then names
        // the chosen plan in brackets.
        plans.getChildAt(0).findViewById(R.id.radioArea).performClick();
        assertEquals("線上申辦 (行動防毒)", text(svc.getWindow().getDecorView(), R.id.onlineApplyButton));
        svc.findViewById(R.id.onlineApplyButton).performClick();

        // In the terms dialog, the confirm button stays unclickable until the agree control is
        // tapped, so both states are checked before the button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("行動防毒", text(dialog.getWindow().getDecorView(), R.id.myTstarPlanSubTitle));
        View button = dialog.findViewById(R.id.myTstarButton);
        assertFalse(button.isClickable());
        dialog.findViewById(R.id.myTstarAgree).performClick();
        assertTrue(button.isClickable());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the final confirmation the app ends on a refusal message, yet the back end must
        // still hold exactly one applied service for the number, so the request was sent before
        // the refusal was shown.
        waitUntil(() -> latestMessage().equals("無法解讀的請求"));
        assertEquals(Collections.singleton("VAS001"), Backend.appliedServices("0912345678"));
    }

    @Test
    public void groupWithAnAppliedPlanShowsTheNoticeInsteadOfApply() {
        // Group 0 already has an applied plan for this account. Its row shows the applied status
        // with a disabled check button, the apply button is hidden, and tapping the notice area
        // leads to AddValueService instead.
        ApplyServiceActivity apply = footerTab(homeAfterLogin("0912345678", "abc123"), 1, ApplyServiceActivity.class);
        ViewGroup groups = apply.findViewById(R.id.svgGroupList);
        waitUntil(() -> groups.getChildCount() == 2);
        groups.getChildAt(0).findViewById(R.id.myTstarSvcLayout).performClick();
        SvcActivity svc = open(SvcActivity.class, nextStarted(apply));
        View applied = ((ViewGroup) svc.findViewById(R.id.myTstarSvcList)).getChildAt(0);
        assertEquals("已申裝", text(applied, R.id.statusDesc));
        assertFalse(applied.findViewById(R.id.checkButton).isEnabled());
        assertEquals("您已申辦此服務", text(svc.getWindow().getDecorView(), R.id.appliedNotice));
        assertFalse(svc.findViewById(R.id.onlineApplyButton).isShown());
        svc.findViewById(R.id.appliedNoticeArea).performClick();
        assertEquals(AddValueService.class.getName(), nextStarted(svc).getComponent().getClassName());
    }

    @Test
    public void guestSeesNewNumberFirstAndPlansForCarrierUsersOnly() {
        // A guest comes from startApp with no login. The apply screen then has only two tabs with
        // the new-number tab first, while a signed-in user has three.
        ApplyServiceActivity apply = footerTab(startApp(), 1, ApplyServiceActivity.class);
        ViewGroup tabs = apply.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getChildCount());
        assertEquals("辦新門號", text(tabs.getChildAt(0), R.id.myTstarTabName));
        ViewGroup banners = apply.findViewById(R.id.msisdnBannerList);
        waitUntil(() -> banners.getChildCount() == 1);
        assertEquals("申辦新門號", text(banners.getChildAt(0), R.id.cmpTitle));

        tabs.getChildAt(1).findViewById(R.id.myTstarTab).performClick();
        ViewGroup groups = apply.findViewById(R.id.svgGroupList);
        waitUntil(() -> groups.getChildCount() == 2);
        groups.getChildAt(0).findViewById(R.id.myTstarSvcLayout).performClick();
        SvcActivity svc = open(SvcActivity.class, nextStarted(apply));
        // A guest opening a group sees the notice that limits the service to the carrier's own
        // numbers, and the apply button sends the guest back to ApplyServiceActivity instead of
        // opening the terms dialog.
        assertEquals("本服務限本公司門號申辦", text(svc.getWindow().getDecorView(), R.id.nonTsNotice));
        assertTrue(svc.findViewById(R.id.nonTsNotice).isShown());
        svc.findViewById(R.id.onlineApplyButton).performClick();
        assertEquals(ApplyServiceActivity.class.getName(), nextStarted(svc).getComponent().getClassName());
    }

    @Test
    public void renewAndNewNumberTabsShowTheirOfferBanners() {
        ApplyServiceActivity apply = footerTab(homeAfterLogin("0912345678", "abc123"), 1, ApplyServiceActivity.class);
        ViewGroup tabs = apply.findViewById(R.id.tabLayout);
        // For a signed-in user, index 1 is the renew/upgrade tab and index 2 is the new-number
        // tab, so these indexes differ from the guest test above.
        assertEquals("續約/升5G", text(tabs.getChildAt(1), R.id.myTstarTabName));
        tabs.getChildAt(1).findViewById(R.id.myTstarTab).performClick();
        ViewGroup renew = apply.findViewById(R.id.renewBannerList);
        waitUntil(() -> renew.getChildCount() == 1);
        assertEquals("續約升級 5G 方案", text(renew.getChildAt(0), R.id.cmpContent));

        // Each tab fills its own banner list, so each list is waited on separately, and the
        // new-number container must become visible when its tab is chosen.
        tabs.getChildAt(2).findViewById(R.id.myTstarTab).performClick();
        ViewGroup msisdn = apply.findViewById(R.id.msisdnBannerList);
        waitUntil(() -> msisdn.getChildCount() == 1);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.myTstarMsisdn).getVisibility());
        assertEquals("申辦新門號", text(msisdn.getChildAt(0), R.id.cmpTitle));

        // Going back to tab 1 before clicking its banner image shows the renew list still works
        // after a tab switch. The image starts an ACTION_VIEW intent whose data is the banner's
        // link.
        tabs.getChildAt(1).findViewById(R.id.myTstarTab).performClick();
        renew.getChildAt(0).findViewById(R.id.cmpImage).performClick();
        Intent link = nextStarted(apply);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/renew", link.getDataString());
    }

    @Test
    public void mallShowsItsBannersAndOpensTheirLinks() {
        // Footer tab 2 is the mall. Its single banner carries both a title and a content line, and
        // its image opens the banner link as the started intent's data.
        MallActivity mall = footerTab(homeAfterLogin("0912345678", "abc123"), 2, MallActivity.class);
        ViewGroup banners = mall.findViewById(R.id.twmBannerList);
        waitUntil(() -> banners.getChildCount() == 1);
        assertEquals("購物商城", text(banners.getChildAt(0), R.id.cmpTitle));
        assertEquals("手機配件特賣", text(banners.getChildAt(0), R.id.cmpContent));
        banners.getChildAt(0).findViewById(R.id.cmpImage).performClick();
        assertEquals("https://shop.example/mall", nextStarted(mall).getDataString());
    }

    @Test
    public void mallCategoriesShowMenuTabsAndSubcategoryGrids() {
        // startApp still runs for its set-up, but the category screen is then opened directly with
        // an empty intent and no login.
        startApp();
        MallCategoryActivity mall = open(MallCategoryActivity.class, new Intent());
        // The screen's menuTabList and categoryList fields are read directly; the expandable
        // adapter appears only once the category answer has arrived.
        waitUntil(() -> mall.categoryList.getExpandableListAdapter() != null);
        assertEquals(3, mall.menuTabList.getAdapter().getItemCount());
        assertEquals(2, mall.categoryList.getExpandableListAdapter().getGroupCount());
        assertEquals("手機", ((Category) mall.categoryList.getExpandableListAdapter().getGroup(0)).name);
        // Expanding group 0 yields three list children, the two group rows plus the child row
        // right after group 0. That puts the subcategory grid at index 1, and its cells are filled
        // by a second wait.
        mall.categoryList.performItemClick(null, 0, 0);
        assertTrue(mall.categoryList.isGroupExpanded(0));
        waitUntil(() -> mall.categoryList.getChildCount() == 3);
        RecyclerView grid = mall.categoryList.getChildAt(1).findViewById(R.id.subCategory);
        waitUntil(() -> grid.getChildCount() == 2);
        assertEquals("5G 手機", ((TextView) grid.getChildAt(0)).getText().toString());
        // A grid cell starts WebViewActivity, and the target is read from the static
        // WebViewActivity.url set for that page.
        grid.getChildAt(0).performClick();
        assertEquals(WebViewActivity.class.getName(), nextStarted(mall).getComponent().getClassName());
        assertEquals("https://shop.example/phone/5g", WebViewActivity.url);
        // The category request must ask for type "all", matching the three menu tabs and both
        // groups arriving from a single request.
        assertEquals("all", lastRequest("emall/getCategory").optString("type"));
    }

    @Test
    public void searchShowsPopularKeywordsResultsAndTheRecentKeyword() {
        homeAfterLogin("0912345678", "abc123");
        ServiceSearchActivity search = search("門市");
        ListView popular = search.findViewById(R.id.popularKeywordListView);
        ListView results = search.findViewById(R.id.searchResultListView);
        // Both lists get adapters from separate answers, so both are awaited. After a search the
        // results replace the popular keywords on screen.
        waitUntil(() -> popular.getAdapter() != null && results.getAdapter() != null);
        assertEquals(Arrays.asList("帳單查詢", "漫遊申請"), titles(popular));
        assertTrue(results.isShown());
        assertFalse(popular.isShown());
        assertEquals(Arrays.asList("門市據點"), titles(results));

        // Tapping a result opens its link at once, but the keyword record request may come later,
        // so it is awaited before its keyword and kwtDid are checked.
        results.performItemClick(null, 0, 0);
        assertEquals("https://www.example/store", nextStarted(search).getDataString());
        waitUntil(() -> lastRequest("keyword/record") != null);
        assertEquals("門市", lastRequest("keyword/record").optString("keyword"));
        assertEquals("D03", lastRequest("keyword/record").optString("kwtDid"));

        // Cancelling the search swaps the results for the recent-search list, which now holds only
        // the keyword just searched.
        search.findViewById(R.id.cancelImageView).performClick();
        assertTrue(search.findViewById(R.id.recentSearchListView).isShown());
        assertEquals(Arrays.asList("門市"), titles(search.findViewById(R.id.recentSearchListView)));
    }

    @Test
    public void searchWithNoMatchOrNoKeyword() {
        homeAfterLogin("0912345678", "abc123");
        // Remembers how many requests were already sent, so that only the requests from this
        // test's searches are counted below.
        int sent = Backend.requests().size();
        ServiceSearchActivity search = search("");
        ListView popular = search.findViewById(R.id.popularKeywordListView);
        waitUntil(() -> popular.getAdapter() != null);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("不存在的服務");
        search.findViewById(R.id.searchImageView).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && "查無包含所輸入文字的服務".equals(latestMessage()));
        // Across the empty search and the unmatched one, exactly one new request carries hotType
        // N.
        assertEquals(1, Backend.requests().subList(sent, Backend.requests().size()).stream()
                .filter(r -> "N".equals(r.optJSONObject("params").optString("hotType"))).count());
        // A search with no match leaves the recent-search area gone and stores no search value for
        // the number.
        assertEquals(View.GONE, search.findViewById(R.id.recentSearchResultLayout).getVisibility());
        assertEquals("", AppHelper.getSearchValue(search, "0912345678"));
    }

    @Test
    public void guestTappingAKeywordThatNeedsLoginIsAskedToLogIn() {
        startApp();
        ServiceSearchActivity search = open(ServiceSearchActivity.class, new Intent());
        ListView popular = search.findViewById(R.id.popularKeywordListView);
        waitUntil(() -> popular.getAdapter() != null);
        // As a guest, the first popular keyword needs a login. Tapping it raises an alert with the
        // login prompt as its title, and the positive button must start an intent with page 14.
        // The default of -1 makes a missing extra fail.
        popular.performItemClick(null, 0, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("請先登入或註冊", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(14, nextStarted(search).getIntExtra("page", -1));
    }
}
