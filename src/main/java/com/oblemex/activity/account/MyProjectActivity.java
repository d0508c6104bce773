/*
 * Shows the logged-in user's contract project: its name, offer content that can be expanded, an
 * optional add-on section, a contract term shown on tap, renewal discount text, a DIY entry button
 * and a list of banners. onCreate can send up to three encrypted POST requests, each opening the
 * progress dialog: 5074 for the project agreement, 5075 for rateplan status unless AppSession.isBl
 * is set, and 5161 for banners only when AppHelper.homeInfo is not already cached. onResult
 * dispatches on the same codes to fill each section. State is shared through static AppSession and
 * AppHelper fields and two instance fields. expanded drives the offer-content toggle and the
 * arrow. diyUrl is set by the 5075 reply and read when the DIY button is tapped.
 */
package com.oblemex.activity.account;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BannerGroup;
import api.BannerItem;
import api.ButtonInfo;
import api.HomeInfo;
import api.VoladdParser;

import app.util.Analytics;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.ApiUrls;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的專案
 */
public class MyProjectActivity extends BaseActivity {
    private TextView nameText;
    private LinearLayout offerContentLayout;
    private TextView offerContentShortText;
    private TextView offerContentText;
    private TextView contractRenewInfoText = null;
    private View expandArrowBtn;
    private ImageView expandArrowIcon;
    private LinearLayout voladdLayout;
    private TextView voladdTitleText;
    private TextView voladdDescText;
    private LinearLayout diyLayout;
    private View diyBtn;
    private LinearLayout contractDateBtn;
    private TextView contractDateText = null;
    private LinearLayout contractRenewLayout;
    private ImageView renewIcon = null;
    private LinearLayout renewBannerList = null;
    /**
     * Stays empty until a successful 5075 reply with showButton, and taps on the DIY button are
     * ignored while it is empty.
     */
    private String diyUrl = "";

    /**
     * false means collapsed; only toggleExpand changes it.
     */
    private boolean expanded = false;

    public MyProjectActivity() {
        currentPageId = "AP_CONT";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        onLayoutReady();

        // Requests go out only for a logged-in session; otherwise the login flow opens with the
        // "contract" scheme and no section is filled.
        if (AppSession.isLoggedIn()) {
            requestProjectDetail();
            if (!AppSession.isBl) requestBillingStatus();
            // The renewal text comes from the session cache and needs no request.
            if (AppSession.renewInfo != null) showContractRenew();
            // Cached home info is used directly. Only when it is missing is the banner request
            // sent, and its reply calls showBanners.
            if (AppHelper.homeInfo == null)
                requestProjectInfo();
            else showBanners();
        } else {
            openLoginWithScheme("contract");
        }
    }

    @Override
    protected void onLayoutReady() {
        setContentLayout(R.layout.activity_my_project);

        nameText = (TextView) findViewById(R.id.myProjectName);
        // The project name is read from the session once, while the layout is being built.
        nameText.setText(AppSession.projectName);
        offerContentLayout = (LinearLayout) findViewById(R.id.myProjectOfferContentLayout);
        offerContentShortText = (TextView) findViewById(R.id.myProjectOfferContentShort);
        offerContentText = (TextView) findViewById(R.id.myProjectOfferContent);
        contractRenewInfoText = (TextView) findViewById(R.id.contractRenewInfo);
        expandArrowBtn = findViewById(R.id.expandArrowBtn);
        expandArrowBtn.setOnClickListener(this);
        expandArrowIcon = (ImageView) findViewById(R.id.expandArrow);
        voladdLayout = (LinearLayout) findViewById(R.id.myProjectVoladdLayout);
        voladdTitleText = (TextView)findViewById(R.id.myProjectVoladdTitle);
        voladdDescText = (TextView)findViewById(R.id.myProjectVoladdDesc);
        diyLayout = (LinearLayout) findViewById(R.id.myProjectDiyLayout);
        diyBtn = findViewById(R.id.myProjectDiyBtn);
        diyBtn.setOnClickListener(this);
        contractDateBtn = (LinearLayout)findViewById(R.id.myProjectContractDateBtn);
        contractDateBtn.setOnClickListener(this);
        contractDateText = (TextView)findViewById(R.id.myProjectContractDateText);
        contractRenewLayout = (LinearLayout)findViewById(R.id.myProjectContractRenewLayout);
        renewBannerList = (LinearLayout) findViewById(R.id.myProjectRenewBannerList);

        // Called with false, this sets the arrow to 0 degrees, matching the collapsed state that
        // expanded starts in.
        rotateArrow(expanded);
    }

    /**
     * The parameters depend on the session. A logged-in user sends the full contract fields, a
     * guest sends only msisdn, and any other session sends only osType. In this activity it is
     * only called when logged in.
     */
    private void requestProjectInfo() {
        showProgressDialog("\u8b80\u53d6\u8cc7\u8a0a\u4e2d...");
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            if (AppSession.isLoggedIn()) {
                params.put("msisdn", AppSession.msisdn);
                params.put("isRX", AppSession.isRx ? "Y" : "N");
                params.put("companyId", AppSession.companyId);
                params.put("contractId", AppSession.contractId);
                params.put("projectEffectiveDate", AppSession.projectEffectiveDate);
                params.put("expiredDate", AppSession.expiredDate);
                params.put("custName", AppSession.custName);
            } else if (AppSession.isGuestLogin()) {
                params.put("msisdn", AppSession.msisdn);
            }
            params.put("osType", "2");
            String finalData = AppHelper.aesEncrypt("<AES_KEY>", "<AES_IV>", params.toString());
            data.put("moduleName", "app");
            data.put("data", finalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This code must match case 5161 in onResult.
        int apiCode = 5161;
        String apiUrl = ApiUrls.getBannerUrl();
        ApiClient.sendRequest(apiCode, this, apiUrl, "POST", data, null);
    }

    /**
     * The reply arrives as 5074 and is parsed by VoladdParser before showProjectInfo is called.
     */
    private void requestProjectDetail() {
        showProgressDialog("\u8b80\u53d6\u8cc7\u8a0a\u4e2d...");
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            params.put("msisdn", AppSession.msisdn);
            params.put("osType", "2");
            params.put("projectCode", AppSession.projectCode);
            params.put("contractId", AppSession.contractId);
            String finalData = AppHelper.aesEncrypt("<AES_KEY>", "<AES_IV>", params.toString());
            data.put("moduleName", "app");
            data.put("data", finalData);
        } catch (JSONException e) {
        }
        int apiCode = 5074;
        String apiUrl = ApiUrls.getQueryProjectAgreementUrl();
        ApiClient.sendRequest(apiCode, this, apiUrl, "POST", data, null);
    }

    /**
     * The reply arrives as 5075 and can reveal the DIY section and set diyUrl.
     */
    private void requestBillingStatus() {
        showProgressDialog("\u8b80\u53d6\u8cc7\u8a0a\u4e2d...");
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            params.put("msisdn", AppSession.msisdn);
            params.put("osType", "2");
            params.put("isBL", AppSession.isBl ? "Y" : "N");
            params.put("projectCode", AppSession.projectCode);
            params.put("gsmToLteFlag", AppSession.gsmToLteFlag);
            String finalData = AppHelper.aesEncrypt("<AES_KEY>", "<AES_IV>", params.toString());
            data.put("moduleName", "app");
            data.put("data", finalData);
        } catch (JSONException e) {
        }
        int apiCode = 5075;
        String apiUrl = ApiUrls.getRateplanStatusUrl();
        ApiClient.sendRequest(apiCode, this, apiUrl, "POST", data, null);
    }

    private void showBanners() {
        // With no roamingCard, no items list or no items, the whole renewal layout is hidden and
        // no banner view is built.
        if (AppHelper.homeInfo.roamingCard == null || AppHelper.homeInfo.roamingCard.items == null || AppHelper.homeInfo.roamingCard.items.size() <= 0) {
            contractRenewLayout.setVisibility(View.GONE);
            return;
        }
        BannerGroup group = AppHelper.homeInfo.roamingCard;
        contractRenewLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(MyProjectActivity.this);

        // One item_cmp_banner view is inflated per item and appended to renewBannerList; existing
        // children are not removed first.
        for (int i = 0; i < group.items.size(); i++) {
            // Declared final so the click listener below can capture it.
            final BannerItem bannerItem = (BannerItem) group.items.get(i);
            View bannerView = inflater.inflate(R.layout.item_cmp_banner, null);
            TextView title = bannerView.findViewById(R.id.cmpTitle);
            TextView content = bannerView.findViewById(R.id.cmpContent);
            AsyncImageView image = bannerView.findViewById(R.id.cmpImage);

            // The title and content views are each hidden when their text is empty, so a banner
            // can show only an image.
            if (!bannerItem.title.isEmpty()) {
                title.setVisibility(View.VISIBLE);
                title.setText(bannerItem.title);
            } else {
                title.setVisibility(View.GONE);
            }

            if (!bannerItem.content.isEmpty()) {
                content.setVisibility(View.VISIBLE);
                content.setText(bannerItem.content);
            } else {
                content.setVisibility(View.GONE);
            }

            // The image is loaded and made clickable only when imageUrl is not empty. The 10 dp
            // corner radius is converted to pixels for the current screen.
            if (!bannerItem.imageUrl.isEmpty()) {
                image.loadUrl(bannerItem.imageUrl, -1, -2);
                image.setRoundedCorner(AppHelper.dpToPx(MyProjectActivity.this, 10.0F));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is tracked before the empty-link check, so taps on banners that
                        // have no link are still recorded.
                        Analytics.trackBanner(bannerItem.linkUrl, bannerItem.bannerId, new String[]{bannerItem.trackingCode, "CONT"});
                        if (bannerItem.linkUrl.isEmpty()) return;

                        // linkType "1" selects "webView", "11" selects "browser", and any other
                        // value passes an empty option to handleDeepLink.
                        String deeplinkOption = "";
                        if (bannerItem.linkType.equals("1"))
                            deeplinkOption = "webView";
                        else if (bannerItem.linkType.equals("11"))
                            deeplinkOption = "browser";
                        AppHelper.handleDeepLink(MyProjectActivity.this, bannerItem.linkUrl, deeplinkOption);
                    }
                });
            }

            renewBannerList.addView(bannerView);
        }
    }

    private void showProjectInfo(VoladdParser info) {
        // When renewal info exists and isRT is not "Y", the full offer content is shown and the
        // expand arrow is hidden, which leaves the user no way to collapse it.
        if (AppSession.renewInfo != null && !AppSession.renewInfo.isRT.equals("Y")) {
            offerContentShortText.setVisibility(View.GONE);
            offerContentLayout.setVisibility(View.VISIBLE);
            expandArrowBtn.setVisibility(View.GONE);
        }
        offerContentShortText.setText(info.offerContent);
        offerContentText.setText(info.offerContent);
        // The add-on section appears only for "Y"; any other value leaves it as the layout defines
        // it.
        if (info.showVoladd.equals("Y")) {
            voladdLayout.setVisibility(View.VISIBLE);
            voladdTitleText.setText(info.voladdTitle);
            voladdDescText.setText(info.voladdDesc);
        }
    }

    /**
     * Exactly one of the short text and the full content layout is visible after this call.
     */
    private void updateExpandState() {
        if (expanded) {
            offerContentShortText.setVisibility(View.GONE);
            offerContentLayout.setVisibility(View.VISIBLE);
        } else {
            offerContentShortText.setVisibility(View.VISIBLE);
            offerContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Non-empty discountDesc is rendered as HTML; an empty one leaves the text view in its layout
     * state.
     */
    private void showContractRenew() {
        if (AppSession.renewInfo == null) return;
        if (!AppSession.renewInfo.discountDesc.isEmpty()) {
            contractRenewInfoText.setVisibility(View.VISIBLE);
            contractRenewInfoText.setText(Html.fromHtml(AppSession.renewInfo.discountDesc));
        }
    }

    private void showDiy() {
        diyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The argument selects the target angle, 180 degrees when true and 0 when false. The 1 ms
     * duration makes the turn effectively immediate.
     */
    private void rotateArrow(Boolean animate) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(expandArrowIcon, "rotation", animate ? 180.0F : 0.0F);
        anim.setDuration(1L);
        anim.start();
    }

    private void toggleExpand() {
        expanded = !expanded;
        updateExpandState();
        rotateArrow(expanded);
    }

    @Override
    public void onResult(int id, HttpResult result) {
        dismissProgressDialog();
        switch (id) {
            case 5074: {
                VoladdParser voladdParser = new VoladdParser();
                voladdParser.parse(result.body);
                if (voladdParser.isSuccess())
                    showProjectInfo(voladdParser);
                else
                    showErrorAlert(voladdParser.message);
                break;
            }
            case 5075: {
                ButtonInfo info = new ButtonInfo();
                info.parse(result.body);
                // Both a successful parse and showButton are required; the URL is stored for the
                // DIY click before the section is shown.
                if (info.isSuccess() && info.showButton) {
                    diyUrl = info.buttonUrl;
                    showDiy();
                }
                break;
            }
            case 5161: {
                HomeInfo homeInfo = new HomeInfo();
                homeInfo.parse(result.body);
                showBanners();
                break;
            }
        }
        super.onResult(id, result);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.expandArrowBtn) {
            Analytics.trackEvent(currentPageId, "AA_CONT_MORE");
            toggleExpand();
        } else if (id == R.id.myProjectContractDateBtn) {
            Analytics.trackEvent(currentPageId, "AA_CONT_TERM");
            // The term button is swapped for text reading "effective ~ expired" from the session,
            // and nothing in this class shows the button again.
            contractDateBtn.setVisibility(View.GONE);
            contractDateText.setVisibility(View.VISIBLE);
            contractDateText.setText(AppSession.projectEffectiveDate + " ~ " + AppSession.expiredDate);
        } else if (id == R.id.myProjectDiyBtn && !diyUrl.isEmpty()) {
            Analytics.trackEvent(currentPageId, "A0404");
            if (diyUrl.startsWith("http")) {
                AppHelper.openUrlInBrowser(this, diyUrl);
            } else if (diyUrl.startsWith("tstarcs")) {
                Analytics.trackEvent(currentPageId, "A0405");
                AppHelper.handleDeepLink(this, diyUrl, "");
            }
        }
        // The base class receives every click, including those already handled above.
        super.onClick(v);
    }
}
