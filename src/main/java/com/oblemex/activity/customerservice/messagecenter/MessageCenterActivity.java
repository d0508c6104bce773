/*
 * Runs a two-tab message center. The first tab is a NotifyMessageFragment fed by an encrypted
 * query (request 5147). The second tab is a plain Fragment, and selecting it opens the
 * customer-issue history in a browser, then snaps back to the first tab. onCreate branches on the
 * session: logged-in users get the full layout plus intent handling, guests get the layout with
 * the tab strip hidden, and everyone else is sent to login. onLayoutReady wires the views and
 * sends the request, and onResult fills the fragment and toggles the unread dots that fragments
 * can later hide.
 */
package com.oblemex.activity.customerservice.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.UnLoginMaskLayout;

import api.ApiClient;
import api.IssueListResponse;
import api.NotificationListResponse;

import app.notify.ContactUsRecordFragment;
import app.notify.NotifyMessageFragment;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import adapter.MyBillPagerAdapter;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private UnLoginMaskLayout unLoginMaskLayout;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView deleteButton;
    private TextView editButton;
    private TextView cancelButton;

    private View noticeCircle;
    private View recordCircle;

    /**
     * Parallel arrays for the adapter. The second page is an empty Fragment, and its content is
     * reached through the browser, not the pager.
     */
    private String[] tabTitles = new String[]{"最新訊息","客服訊息"};
    private Fragment[] tabFragments = new Fragment[]{
            new NotifyMessageFragment(),
            new Fragment(),
    };
    /**
     * Holds the last tab position handled by onTabSelected. It starts at 0 to match the pager's
     * first page.
     */
    private int selectedTab = 0;

    /**
     * currentPageId is set in the constructor, so it is already assigned when BaseActivity's
     * onCreate runs.
     */
    public MessageCenterActivity() {
        super();

        this.currentPageId = "AP_MESSAGE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before branching so that onLayoutReady's findViewById calls find the
        // views on both the logged-in and guest paths.
        setContentLayout(R.layout.activity_message_center);

        if (AppSession.isLoggedIn()) {
            onLayoutReady();

            handleIntent();
        } else if (AppSession.isGuestLogin()) {
            onLayoutReady();

            this.tabLayout.setVisibility(View.GONE);
            this.viewPager.setCurrentItem(0);
        } else {
            // When neither logged in nor a guest, no views are wired. An intentAction of "cs_msg"
            // selects that login scheme; anything else, including a missing extra, selects
            // "message".
            String intentAction = "";
            Intent i = getIntent();

            if (null != i) {
                intentAction = i.getStringExtra("intentAction");
                if (null == intentAction) {
                    intentAction = "";
                }
            }

            if (intentAction.equals("cs_msg")) {
                this.openLoginWithScheme("cs_msg");
            } else {
                this.openLoginWithScheme("message");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tabLayout stays null on the not-logged-in path, so the guard avoids a null dereference.
        if (null != this.tabLayout) {
            this.tabLayout.removeOnTabSelectedListener(this);
        }
    }

    private void handleIntent() {
        String intentAction = "";
        Intent i = getIntent();

        if (null == i) {
            return;
        }

        intentAction = i.getStringExtra("intentAction");
        if (null == intentAction) {
            intentAction = "";
        }

        // Always 0, because the lookup searches for the array's own first element.
        int index = Arrays.asList(tabFragments).indexOf(tabFragments[0]);

        // "cs_msg" opens the history URL and leaves the page as it is. Any other action shows the
        // first page.
        if (intentAction.equals("cs_msg")) {
            AppHelper.openUrlInBrowser(this, ApiUrls.getCustomerIssueHistoryUrl(this));
        } else {
            this.viewPager.setCurrentItem(index);
        }
    }

    /**
     * The payload holds pid, msisdn, contract id, osType "2" and an empty msgType. It is
     * serialised, encrypted with AppHelper.aesEncrypt and wrapped with moduleName "app". Request
     * code 5147 routes the reply to onResult.
     */
    private void loadRecords() {
        showProgressDialog("讀取資訊中...");

        JSONObject dataJSON = new JSONObject();
        JSONObject envelope = new JSONObject();

        try {
            dataJSON.put("pid", AppSession.pid);
            dataJSON.put("key1", AppSession.msisdn); // "key1=MSISDN"
            dataJSON.put("key2", AppSession.contractId); // "key2=CONTRACT_ID"
            dataJSON.put("osType", "2");
            dataJSON.put("msgType", "");

            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", dataJSON.toString());

            envelope.put("moduleName", "app");
            envelope.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5147, this, ApiUrls.getMessageQueryUrl(), "POST", envelope, null);
    }


    @Override
    public void onResult(int requestCode, HttpResult result) {
        super.onResult(requestCode, result);

        // The progress dialog is dismissed for every request code, including ones this class does
        // not handle itself.
        dismissProgressDialog();

        if (requestCode == 5147) {
            NotificationListResponse listResponse = new NotificationListResponse();
            listResponse.parse(result.body);
            // A failed parse returns early, leaving the fragment and the notice dot as they were.
            if (!listResponse.isSuccess()) {
                return;
            }

            NotifyMessageFragment _fragment = (NotifyMessageFragment) tabFragments[0];
            // The fragment is given the shared AppHelper.notificationList, not a list read from
            // listResponse here.
            _fragment.showMessages(AppHelper.notificationList);

            // Any unread count above 0 sets the global hasUnreadNotice flag. The dot is shown only
            // to logged-in users, so a guest never sees it even with unread messages.
            int unreadMessages = AppHelper.countUnreadMessages(listResponse);
            if (unreadMessages > 0) {
                AppHelper.hasUnreadNotice = true;

                if (AppSession.isLoggedIn()) {
                    this.noticeCircle.setVisibility(View.VISIBLE);
                } else {
                    this.noticeCircle.setVisibility(View.GONE);
                }
            } else {
                AppHelper.hasUnreadNotice = false;
                this.noticeCircle.setVisibility(View.GONE);
            }
        } else if (requestCode == 5040) {
            IssueListResponse listResponse = new IssueListResponse();
            listResponse.parse(result.body);
            if (!listResponse.isSuccess()) {
                return;
            }

            ContactUsRecordFragment _fragment = (ContactUsRecordFragment) tabFragments[1];
            _fragment.handleRecordsResponse(AppHelper.issueList);

            // Same pattern for issue records: more than 0 unread items shows recordCircle,
            // otherwise it is hidden.
            int unreadItems = AppHelper.countUnreadItems(listResponse);
            if (unreadItems > 0) {
                this.recordCircle.setVisibility(View.VISIBLE);
            } else {
                this.recordCircle.setVisibility(View.GONE);
            }
        }
    }

    public int getSelectedTab() {
        return this.selectedTab;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab g) {
    }

    /**
     * Tracing a tap on tab 1 from tab 0: selectedTab becomes 1, the browser opens, and tab 0 is
     * selected again. That re-enters this method with position 0, which resets selectedTab to 0
     * and re-renders messages for logged-in users, so the second page never stays selected.
     */
    @Override
    public void onTabSelected(TabLayout.Tab g) {
        if (g.getPosition() != this.selectedTab) {
            this.selectedTab = g.getPosition();

            if (g.getPosition() == 0) {
                if (AppSession.isLoggedIn()) {
                    NotifyMessageFragment _fragment = (NotifyMessageFragment) tabFragments[0];
                    _fragment.showMessages(AppHelper.notificationList);
                }
            }
        }

        if (g.getPosition() == 1) {
            AppHelper.openUrlInBrowser(this, ApiUrls.getCustomerIssueHistoryUrl(this));
            this.tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab g) {
        // Reselecting tab 1 opens the browser again and moves the pager back to page 0.
        if (g.getPosition() == 1) {
            AppHelper.openUrlInBrowser(this, ApiUrls.getCustomerIssueHistoryUrl(this));
            this.viewPager.setCurrentItem(0);
        }
    }

    public void hideNoticeCircle() {
        // The dots are assigned only in onLayoutReady, so they are null on the not-logged-in path.
        if (null == this.noticeCircle) {
            return;
        }

        this.noticeCircle.setVisibility(View.GONE);
    }

    public void hideRecordCircle() {
        if (null == this.recordCircle) {
            return;
        }

        this.recordCircle.setVisibility(View.GONE);
    }

    public void showLoginMask() {
        // Any exception is swallowed, including a null unLoginMaskLayout before onLayoutReady has
        // run.
        try{
            this.unLoginMaskLayout.showMask();
        }catch (Exception e){

        }
    }

    public void hideLoginMask() {
        try{
            this.unLoginMaskLayout.hideMask();
        }catch (Exception e){

        }
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        unLoginMaskLayout = (UnLoginMaskLayout) findViewById(R.id.unLoginMaskLayout);
        unLoginMaskLayout.setLoginToPage(13);

        this.deleteButton = (TextView) findViewById(R.id.deleteButton);
        this.editButton = (TextView) findViewById(R.id.editButton);
        this.cancelButton = (TextView) findViewById(R.id.cancelButton);

        this.viewPager = (ViewPager) findViewById(R.id.container);
        this.tabLayout = (TabLayout) findViewById(R.id.messageTabLayout);

        this.tabLayout.setupWithViewPager(this.viewPager);
        // Clearing drops every tab-selected listener registered so far, including those added by
        // setupWithViewPager. After this, only this activity reacts to tab selections, and
        // repeated onLayoutReady calls do not register it twice.
        this.tabLayout.clearOnTabSelectedListeners();
        this.tabLayout.addOnTabSelectedListener(this);

        this.noticeCircle = findViewById(R.id.messageCenterCircleNotice);
        this.recordCircle = findViewById(R.id.messageCenterCircleRecord);

        // The adapter is attached after setupWithViewPager, and the TabLayout fills its tabs from
        // the adapter's titles.
        this.viewPager.setAdapter(new MyBillPagerAdapter(getSupportFragmentManager(), this.tabTitles, this.tabFragments));

        // The request is sent last, so noticeCircle and recordCircle exist before onResult can
        // touch them.
        loadRecords();
    }
}
