/*
 * Shows a tabbed screen for applying for services: a list of value-added service groups and two
 * banner lists, one for a new number and one for renewal or a 5G upgrade. onCreate reads the
 * intentAction extra and calls onLayoutReady, which binds the views and runs setupTabs; setupTabs
 * builds the tabs and selects the first one. selectTab restyles the tabs, shows one panel and
 * switches the analytics page. It then draws cached data from AppHelper or sends a request.
 * onResult routes each response by its call index back to showServices, or back to selectTab. The
 * needsRefresh and pendingTab fields carry state from clicks and requests to later onResume and
 * onResult calls.
 */
package com.oblemex.activity.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;

import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BannerGroup;
import api.BannerItem;
import api.HomeInfo;
import api.ServiceGroup;
import api.VasAppliedResponse;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申辦服務頁：影音娛樂、辦新門號、續約/升5G 三個分頁。
 */
public class ApplyServiceActivity extends BaseActivity {

    // Tab container
    private LinearLayout tabLayout = null;

    // 影音娛樂 tab
    private TextView tabVasName;
    /**
     * Underline of the value-added tab. selectTab makes only the selected tab's underline visible
     * and sets the others to GONE.
     */
    private View tabVasLine;

    // 辦新門號 tab
    private TextView tabEcName;
    private View tabEcLine;

    // 續約/升5G tab
    private TextView tabRtName;
    private View tabRtLine;

    // Tab colors and line drawables
    private int tabTextColor = R.color.myTstarTabTextColor;
    /**
     * Unselected tabs get this color; the selected tab gets tabTextColor.
     */
    private int tabTitleColor = R.color.middleTitleColor;
    /**
     * Active underline drawable. selectTab also assigns it to some hidden underlines, so what
     * shows on screen depends only on the visibility it sets.
     */
    private int tabLineDrawable = R.drawable.bg_mytstar_tab_line;
    /**
     * Disabled underline drawable, given only to underlines that selectTab hides in the same
     * branch.
     */
    private int tabLineDisabledDrawable = R.drawable.bg_mytstar_tab_line_disable;

    // View
    private LinearLayout addValueLayout = null;
    /**
     * Together with addValueLayout, these are the three tab panels; each selectTab branch leaves
     * exactly one of them visible.
     */
    private LinearLayout renewLayout = null;
    private LinearLayout msisdnLayout = null;

    // Service Group List
    private LinearLayout svcGroupList = null;
    /**
     * Holds the renewal banners; showBanners clears it and refills it only when called with tab 3.
     */
    private LinearLayout renewBannerList = null;
    /**
     * Holds the new-number banners; showBanners clears it and refills it only when called with tab
     * 2.
     */
    private LinearLayout msisdnBannerList = null;
    /**
     * selectTab hides this view on every call. showBanners shows it when a banner group has no
     * items but carries a message.
     */
    private TextView emptyMessageView = null;

    // Intent Action
    private String intentAction = "";

    // Set after an external link was opened; the service list is reloaded on resume
    private boolean needsRefresh = false;

    // Tab to select once the requestProfile response has arrived
    private int pendingTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExitConfirmEnabled(true);
        // Get activity action
        Intent intent = getIntent();
        // The extra decides which tab setupTabs opens first ("vas", "ec" or "rt"). When the extra
        // is absent, intentAction keeps its initial "".
        if (intent.getStringExtra("intentAction") != null) {
            intentAction = intent.getStringExtra("intentAction");

            // Make sure intent action is not null.
            if (intentAction == null) {
                intentAction = "";
            }
        }

        setTransparentStatusBar();

        // Set layout
        setContentLayoutWithOptions(R.layout.activity_apply_service, false, true);
        // Runs right after the content view is set, so that findViewById in onLayoutReady finds
        // the views. It also selects the first tab, which may send a request before the header
        // buttons and title are set.
        onLayoutReady();

        // Header Button
        setupHeaderButtons(18);

        // Set Title
        showTabPageTitle(this.getTitle() + "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the value-added tab is redrawn on resume. needsRefresh is set when a service group
        // opens an external link. In that case fresh data is requested and the flag is cleared, so
        // the reload happens once per link opened.
        if (currentPageId.equals("AP_VAS")) {
            // Check needsRefresh flag
            if (needsRefresh) {
                // If needsRefresh is true, request VipInfo
                requestVipInfo();
                needsRefresh = false;
            } else {
                // showServices clears the list before adding rows, so redrawing from this cache on
                // every resume does not create duplicates.
                VasAppliedResponse vasApplied = AppHelper.vasApplied;
                if (vasApplied != null) {
                    // If we already have the data, continue using it
                    showServices(vasApplied);
                }
            }
        }
    }

    @Override
    public void onLayoutReady() {
        // View
        tabLayout = (LinearLayout)findViewById(R.id.tabLayout);
        addValueLayout = (LinearLayout)findViewById(R.id.myTstarAddValue);
        msisdnLayout = (LinearLayout)findViewById(R.id.myTstarMsisdn);
        renewLayout = (LinearLayout)findViewById(R.id.myTstarRenew);
        svcGroupList = (LinearLayout)findViewById(R.id.svgGroupList);
        renewBannerList = (LinearLayout)findViewById(R.id.renewBannerList);
        msisdnBannerList = (LinearLayout)findViewById(R.id.msisdnBannerList);
        emptyMessageView = (TextView)findViewById(R.id.emptyMessage);

        // Must run after the views above are bound, because selectTab writes to emptyMessageView
        // and to the three panels.
        setupTabs();
    }

    @Override
    public void onClick(View v) {
        // Tabs and list rows use their own listeners, so this only passes the click to
        // BaseActivity.
        super.onClick(v);
    }

    @Override
    public void onResult(int callIndex, HttpResult httpResult) {
        // Both requests show a progress dialog first, so every response closes it, whether it
        // succeeded or not.
        super.onResult(callIndex, httpResult);

        // 關閉讀取中對話框
        dismissProgressDialog();

        // 影音娛樂 VIP 權益
        if (callIndex == 5153) {
            // 5153 is the call index that requestVipInfo sends. The list is redrawn only when the
            // parsed response reports success; otherwise the rows already shown stay in place.
            VasAppliedResponse vasApplied = new VasAppliedResponse();
            vasApplied.parse(httpResult.body);
            if (vasApplied.isSuccess()) {
                showServices(vasApplied);
            }
        } else if (callIndex == 5161) {
            // 5161 is the call index that requestProfile sends. Selecting pendingTab again runs
            // that tab's AppHelper.homeInfo check once more. For example, a logged-in user opened
            // with "rt" and no cached homeInfo goes through selectTab(3), then requestProfile with
            // pendingTab 3, then this branch, then selectTab(3) again.
            HomeInfo homeInfo = new HomeInfo();
            homeInfo.parse(httpResult.body);
            selectTab(pendingTab);
        }
    }

    private void setupTabs() {
        // All three tabs are inflated from the same item_menu_tab layout. Each click listener
        // calls selectTab with a fixed index (1, 2 or 3), so a tab's index does not depend on
        // where it sits in the row.
        LayoutInflater factory = LayoutInflater.from(this);

        // 影音娛樂 Tab
        final View item1 = factory.inflate(R.layout.item_menu_tab, null);
        // A tab's click listener sits on its inner myTstarTab view, while the whole inflated item
        // is what gets added to tabLayout.
        final ViewGroup tab1 = (ViewGroup)item1.findViewById(R.id.myTstarTab);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(currentPageId, "AA_VAS");
                selectTab(1);
            }
        });

        // 影音娛樂
        tabVasName = (TextView)tab1.findViewById(R.id.myTstarTabName);
        tabVasName.setTextSize(18);
        tabVasName.setText("影音娛樂");
        tabVasLine = (View)tab1.findViewById(R.id.myTstarTabLine);

        // 辦新門號 Tab
        final View item2 = factory.inflate(R.layout.item_menu_tab, null);
        final ViewGroup tab2 = (ViewGroup)item2.findViewById(R.id.myTstarTab);
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(currentPageId, "AA_EC");
                selectTab(2);
            }
        });

        // 辦新門號
        tabEcName = (TextView)tab2.findViewById(R.id.myTstarTabName);
        tabEcName.setTextSize(18);
        tabEcName.setText("辦新門號");
        tabEcLine = (View)tab2.findViewById(R.id.myTstarTabLine);

        // 續約/升5G Tab
        final View item3 = factory.inflate(R.layout.item_menu_tab, null);
        final ViewGroup tab3 = (ViewGroup)item3.findViewById(R.id.myTstarTab);
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(currentPageId, "AA_RT");
                selectTab(3);
            }
        });

        // 續約/升5G
        tabRtName = (TextView)tab3.findViewById(R.id.myTstarTabName);
        tabRtName.setTextSize(18);
        tabRtName.setText("續約/升5G");
        tabRtLine = (View)tab3.findViewById(R.id.myTstarTabLine);

        // 加入頁簽
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );

        // Clear
        tabLayout.removeAllViews();

        // 登入時顯示 影音娛樂、續約/升5G、辦新門號；否則只有 辦新門號、影音娛樂
        if (AppSession.isLoggedIn()) {
            // With a width of 0 and a weight of 1 in the shared params, the tabs split the row
            // equally: a third each when logged in, half each when logged out. The on-screen order
            // here is value-added, renewal, then new number, while the indices stay 1, 3, 2.
            tabLayout.addView(item1, layoutParams);
            tabLayout.addView(item3, layoutParams);
            tabLayout.addView(item2, layoutParams);

            // Select tab
            if (intentAction == null && intentAction.isEmpty() || intentAction.equals("vas")) {
                // 影音娛樂
                selectTab(1);
            } else if (intentAction.equals("rt")) {
                // 續約/升5G
                selectTab(3);
            } else if (intentAction.equals("ec")) {
                // 辦新門號
                selectTab(2);
            } else {
                // default select: 影音娛樂
                selectTab(1);
            }
        } else {
            // Logged-out users get only the new-number and value-added tabs. "rt" is not matched
            // in this branch and falls to the default, tab 2, because tab 3 is never added.
            tabLayout.addView(item2, layoutParams);
            tabLayout.addView(item1, layoutParams);
            // Select tab
            if (intentAction == null && intentAction.isEmpty()) {
                selectTab(2);
            } else if (intentAction.equals("vas")) {
                // 影音娛樂
                selectTab(1);
            } else if (intentAction.equals("ec")) {
                // 辦新門號
                selectTab(2);
            } else {
                // default select: 辦新門號
                selectTab(2);
            }
        }
    }

    /**
     * Every branch follows the same steps. It ends the current analytics page and starts the tab's
     * own page id. It colors the chosen tab and shows its underline while hiding the other two. It
     * shows one panel, then draws that panel from the AppHelper cache or requests the data.
     */
    private void selectTab(int index) {
        // TabIndex: 1 = 影音娛樂、2 = 辦新門號、3 = 續約/升5G
        emptyMessageView.setVisibility(View.GONE);

        // Select
        if (index == 1) {
            // End current page
            if (!currentPageId.isEmpty()) {
                // Skipped when currentPageId is empty, so a page is ended only after one has been
                // started.
                Analytics.endPage(currentPageId);
            }

            // Start page
            currentPageId = "AP_VAS";
            // onResume checks this "AP_VAS" id to decide whether to refresh the service list.
            Analytics.startPage(currentPageId);

            tabVasName.setTextColor(getResources().getColor(tabTextColor));
            tabVasLine.setBackgroundResource(tabLineDrawable);
            tabVasLine.setVisibility(View.VISIBLE);

            tabRtName.setTextColor(getResources().getColor(tabTitleColor));
            tabRtLine.setBackgroundResource(tabLineDrawable);
            tabRtLine.setVisibility(View.GONE);

            tabEcName.setTextColor(getResources().getColor(tabTitleColor));
            tabEcLine.setBackgroundResource(tabLineDisabledDrawable);
            tabEcLine.setVisibility(View.GONE);

            // Banner
            addValueLayout.setVisibility(View.VISIBLE);
            renewLayout.setVisibility(View.GONE);
            msisdnLayout.setVisibility(View.GONE);

            // With no cached response, requestVipInfo runs and the list is drawn later by the 5153
            // branch of onResult.
            VasAppliedResponse vasApplied = AppHelper.vasApplied;
            if (vasApplied == null) {
                requestVipInfo();
            } else {
                showServices(vasApplied);
            }
        } else if (index == 2) {
            // End current page
            if (!currentPageId.isEmpty()) {
                Analytics.endPage(currentPageId);
            }

            // Start page
            currentPageId = "AP_EC";
            Analytics.startPage(currentPageId);

            tabEcName.setTextColor(getResources().getColor(tabTextColor));
            tabEcLine.setBackgroundResource(tabLineDrawable);
            tabEcLine.setVisibility(View.VISIBLE);

            tabRtName.setTextColor(getResources().getColor(tabTitleColor));
            tabRtLine.setBackgroundResource(tabLineDrawable);
            tabRtLine.setVisibility(View.GONE);

            tabVasName.setTextColor(getResources().getColor(tabTitleColor));
            tabVasLine.setBackgroundResource(tabLineDisabledDrawable);
            tabVasLine.setVisibility(View.GONE);

            // Banner
            addValueLayout.setVisibility(View.GONE);
            renewLayout.setVisibility(View.GONE);
            msisdnLayout.setVisibility(View.VISIBLE);

            // 有快取時直接顯示；否則先發 requestProfile，回應後再選回 pendingTab
            HomeInfo homeInfo = AppHelper.homeInfo;
            // pendingTab records this tab so that the 5161 response selects it again. Until then
            // the panel stays empty behind the progress dialog.
            if (homeInfo == null) {
                requestProfile();
                pendingTab = 2;
            } else {
                // The new-number tab shows the applyCard group; passing index 2 makes showBanners
                // fill msisdnBannerList.
                showBanners(homeInfo.applyCard, index);
            }
        } else if (index == 3) {
            // End current page
            if (!currentPageId.isEmpty()) {
                Analytics.endPage(currentPageId);
            }

            // Start page
            currentPageId = "AP_RT";
            Analytics.startPage(currentPageId);

            tabEcName.setTextColor(getResources().getColor(tabTitleColor));
            tabEcLine.setBackgroundResource(tabLineDisabledDrawable);
            tabEcLine.setVisibility(View.GONE);

            tabRtName.setTextColor(getResources().getColor(tabTextColor));
            tabRtLine.setBackgroundResource(tabLineDrawable);
            tabRtLine.setVisibility(View.VISIBLE);

            tabVasName.setTextColor(getResources().getColor(tabTitleColor));
            tabVasLine.setBackgroundResource(tabLineDisabledDrawable);
            tabVasLine.setVisibility(View.GONE);

            addValueLayout.setVisibility(View.GONE);
            renewLayout.setVisibility(View.VISIBLE);
            msisdnLayout.setVisibility(View.GONE);

            HomeInfo homeInfo = AppHelper.homeInfo;
            if (homeInfo == null) {
                requestProfile();
                // Same deferral as the new-number tab, with pendingTab set to 3.
                pendingTab = 3;
            } else {
                // The renewal tab shows the roamingCard group; passing index 3 makes showBanners
                // fill renewBannerList and tag banner clicks with "RT".
                showBanners(homeInfo.roamingCard, index);
            }
        }
    }

    // ========================================
    // Requests
    // ========================================
    private void requestProfile() {
        // A logged-in session sends its number, isRX as "Y"/"N", company, contract, dates and
        // customer name. A session that only has a number sends just msisdn. osType is always
        // added. The JSON text is encrypted with AppHelper.aesEncrypt and wrapped as "data" next
        // to moduleName "app".
        showProgressDialog("讀取資訊中...");
        // Build passed parameters
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectHeader = new JSONObject();
        try {
            if (AppSession.isLoggedIn()) {
                // Passed parameters
                jsonObject.put("msisdn", AppSession.msisdn);
                jsonObject.put("isRX", AppSession.isRx ? "Y" : "N");
                jsonObject.put("companyId", AppSession.companyId);
                jsonObject.put("contractId", AppSession.contractId);
                jsonObject.put("projectEffectiveDate", AppSession.projectEffectiveDate);
                jsonObject.put("expiredDate", AppSession.expiredDate);
                jsonObject.put("custName", AppSession.custName);
            } else if (AppSession.hasMsisdn()) {
                // Passed parameters
                jsonObject.put("msisdn", AppSession.msisdn);
            }

            // Device information
            jsonObject.put("osType", "2");

            // Encrypt payload
            String api_data_unencrypted = jsonObject.toString();
            String api_data_encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", api_data_unencrypted);

            // Header
            jsonObjectHeader.put("moduleName", "app");
            jsonObjectHeader.put("data", api_data_encrypted);
        } catch (JSONException e1) {
            // On a JSON error the stack trace is printed and the request is still sent below,
            // carrying whichever header fields were already set.
            e1.printStackTrace();
        }

        // onResult uses the call index 5161 to recognise this response.
        ApiClient.sendRequest(5161, this, ApiUrls.getBannerUrl(), "POST", jsonObjectHeader, null);
    }

    private void requestVipInfo() {
        // Built the same way as requestProfile, but a logged-in session sends its contract, isU25
        // as "Y"/"N", vipDegree and vipReward.
        showProgressDialog("讀取資訊中...");
        // Build passed parameters
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectHeader = new JSONObject();
        try {
            // Device information
            jsonObject.put("osType", "2");

            if (AppSession.isLoggedIn()) {
                // Passed parameters
                jsonObject.put("msisdn", AppSession.msisdn);
                jsonObject.put("contractId", AppSession.contractId);
                jsonObject.put("isU25", AppSession.isU25? "Y" : "N");
                jsonObject.put("vipDegree", AppSession.vipDegree);
                jsonObject.put("vipReward", AppSession.vipReward);
            } else if (AppSession.hasMsisdn()) {
                // Passed parameters
                jsonObject.put("msisdn", AppSession.msisdn);
            }

            // Encrypt payload
            String api_data_unencrypted = jsonObject.toString();
            String api_data_encrypted = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", api_data_unencrypted);

            // Header
            jsonObjectHeader.put("moduleName", "app");
            jsonObjectHeader.put("data", api_data_encrypted);
        } catch (JSONException e1) {}

        // onResult uses the call index 5153 to recognise this response.
        ApiClient.sendRequest(5153, this, ApiUrls.getOttSvc6Url(), "POST", jsonObjectHeader, null);
    }

    // ========================================
    // List
    // ========================================
    private void showServices(final VasAppliedResponse service) {
        // Check service
        if (service == null) {
            // A null response leaves the list as it is.
            return;
        }

        // Check service group list view
        if (svcGroupList != null) {
            // Clear
            svcGroupList.removeAllViews();
        }

        // Show service groups list
        LayoutInflater factory = LayoutInflater.from(this);
        // Adds one item_svc_group row per group, in response order. index holds the 1-based
        // position for analytics: the third group named X logs "AA_VAS_WANT_3_X".
        for (int i = 0; i < service.svcGroupList.size(); i++) {
            // Get service
            final int index = i;
            final ServiceGroup serviceGroup = (ServiceGroup) service.svcGroupList.get(i);

            // Add item view
            View view = factory.inflate(R.layout.item_svc_group, null);

            // Outer Layout
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.myTstarSvcLayout);

            // 跳頁
            if (serviceGroup.svcList.size() > 0) {
                // 跳到 svc 頁面
                layout.setOnClickListener(new View.OnClickListener() {
                    // A group that has services opens SvcActivity. The group is handed over
                    // through the static SvcActivity.svcInfo, which is assigned before
                    // startActivity, and not through the Intent.
                    @Override
                    public void onClick(View v) {
                        // Analytics
                        Analytics.logEventWithParams(
                                currentPageId,
                                "AA_VAS_WANT_" + (index + 1) + "_" + serviceGroup.groupName,
                                serviceGroup.groupName,
                                serviceGroup.intro,
                                serviceGroup.priceDescUba
                        );

                        Intent nextScreen = new Intent(ApplyServiceActivity.this, SvcActivity.class);
                        SvcActivity.svcInfo = serviceGroup;
                        startActivity(nextScreen);
                    }
                });
            } else {
                // 跳到外部連結
                layout.setOnClickListener(new View.OnClickListener() {
                    // A group with no services opens its landingPage instead and sets
                    // needsRefresh, so onResume requests the list again while the value-added tab
                    // is current.
                    @Override
                    public void onClick(View v) {
                        // Analytics
                        Analytics.logEventWithParams(
                                currentPageId,
                                "AA_VAS_WANT_" + (index + 1) + "_" + serviceGroup.groupName,
                                serviceGroup.groupName,
                                serviceGroup.intro,
                                serviceGroup.priceDescUba
                        );

                        // Open link
                        AppHelper.openUrl(ApplyServiceActivity.this, serviceGroup.landingPage, true);

                        // Reload the service list when coming back from the link
                        needsRefresh = true;
                    }
                });
            }

            // Icon
            AsyncImageView icon = (AsyncImageView)view.findViewById(R.id.svcIcon);

            // Title
            TextView title = (TextView)view.findViewById(R.id.svcGroupTitle);

            // Price
            TextView price = (TextView)view.findViewById(R.id.svcPrice);

            // Subtitle
            TextView subTitle = (TextView)view.findViewById(R.id.svcSubTitle);

            // Banner
            AsyncImageView banner = (AsyncImageView)view.findViewById(R.id.svcBanner);

            // Set values
            icon.setRoundedCorner(AppHelper.dpToPx(this, 10));
            // The icon loads at 23dp by 23dp with 10dp rounded corners.
            icon.loadUrl(serviceGroup.iconUrl, AppHelper.dpToPx(this, 23), AppHelper.dpToPx(this, 23));
            title.setText(serviceGroup.groupName);
            // Html.fromHtml(String, int) exists only from API 24 (N), so older devices use the
            // single-argument form; priceDesc is rendered as HTML markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                price.setText(Html.fromHtml(serviceGroup.priceDesc, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
            } else {
                price.setText(Html.fromHtml(serviceGroup.priceDesc));
            }
            // An empty intro hides the subtitle row instead of leaving a blank line.
            if (!serviceGroup.intro.isEmpty()) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(serviceGroup.intro);
            } else {
                subTitle.setVisibility(View.GONE);
            }

            // The banner image appears only when picUrl is non-empty, loaded at full width with
            // its height wrapped to the content.
            if (!serviceGroup.picUrl.isEmpty()) {
                // Set values
                banner.setVisibility(View.VISIBLE);
                banner.setRoundedCorner(AppHelper.dpToPx(this, 10));
                banner.loadUrl(serviceGroup.picUrl, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                banner.setVisibility(View.GONE);
            }

            // Add view
            svcGroupList.addView(view);
        }
    }

    /**
     * When a group has no items but has a message, the message is shown and the method returns
     * before clearing any list. When both are empty, the list for the tab is cleared and stays
     * empty. Only tabs 2 and 3 pick a list; any other value adds nothing.
     */
    private void showBanners(BannerGroup bannerGroup, final int tab) {
        // Check
        if (bannerGroup.items.size() == 0 && !bannerGroup.message.isEmpty()) {
            // Show error message
            emptyMessageView.setVisibility(View.VISIBLE);
            emptyMessageView.setText(bannerGroup.message);
            return;
        }

        // Check
        if (tab == 2 && msisdnBannerList != null) {
            // Clear
            msisdnBannerList.removeAllViews();
        } else if (tab == 3 && renewBannerList != null) {
            // Clear
            renewBannerList.removeAllViews();
        }

        // Show list
        LayoutInflater factory = LayoutInflater.from(this);
        // Each item inflates an item_cmp_banner view. Its title and content rows are hidden when
        // their text is empty.
        for (int i = 0; i < bannerGroup.items.size(); i++) {
            final BannerItem bannerItem = (BannerItem) bannerGroup.items.get(i);

            // Add item view
            View view = factory.inflate(R.layout.item_cmp_banner, null);

            // Import UI
            TextView cmpTitle = (TextView)view.findViewById(R.id.cmpTitle);
            TextView cmpContent = (TextView)view.findViewById(R.id.cmpContent);
            AsyncImageView cmpImage = (AsyncImageView)view.findViewById(R.id.cmpImage);

            // Cmp Title
            if (!bannerItem.title.isEmpty()) {
                cmpTitle.setVisibility(View.VISIBLE);
                cmpTitle.setText(bannerItem.title);
            } else {
                cmpTitle.setVisibility(View.GONE);
            }

            // Cmp Content
            if (!bannerItem.content.isEmpty()) {
                cmpContent.setVisibility(View.VISIBLE);
                cmpContent.setText(bannerItem.content);
            } else {
                cmpContent.setVisibility(View.GONE);
            }

            // Load image url
            if (!bannerItem.imageUrl.isEmpty()) {
                // A click listener is attached only to banners that have an imageUrl; a banner
                // without an image cannot be clicked.
                cmpImage.loadUrl(bannerItem.imageUrl, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cmpImage.setRoundedCorner(AppHelper.dpToPx(this, 10));
                cmpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Analytics
                        if (tab == 3) {
                            // Renewal-tab clicks carry the extra "RT" value so they can be told
                            // apart from new-number clicks.
                            Analytics.logEventWithParams(bannerItem.linkUrl, bannerItem.bannerId, bannerItem.trackingCode, "RT");
                        } else {
                            Analytics.logEventWithParams(bannerItem.linkUrl, bannerItem.bannerId, bannerItem.trackingCode);
                        }

                        // Check url
                        if (bannerItem.linkUrl.isEmpty()) {
                            // The click is logged even when linkUrl is empty; an empty link just
                            // stops here.
                            return;
                        }

                        // Open link
                        if (bannerItem.linkType.equals("1")) {
                            // WebView
                            AppHelper.handleDeepLink(ApplyServiceActivity.this, bannerItem.linkUrl, "webView");
                        } else if (bannerItem.linkType.equals("11")) {
                            // Browser
                            AppHelper.handleDeepLink(ApplyServiceActivity.this, bannerItem.linkUrl, "browser");
                        } else {
                            // Other Page
                            AppHelper.handleDeepLink(ApplyServiceActivity.this, bannerItem.linkUrl, "");
                        }
                    }
                });
            }

            // Add view
            if (tab == 2) {
                // A view is attached only for tab 2 or tab 3, matching the list cleared above.
                msisdnBannerList.addView(view);
            } else if (tab == 3) {
                renewBannerList.addView(view);
            }
        }
    }
}
