/*
 * Shows a vertical list of banner cards, each with an optional title, text and image, where
 * tapping the image logs an analytics event and opens the banner's link. onLayoutReady sets the
 * layout and either reuses the banner group already held in AppHelper.homeInfo or asks the server
 * for it. The server path shows a progress dialog and sends an encrypted body built from session
 * fields. The reply comes back through onResult under request code 5161, which renders the cards
 * from AppHelper.homeInfo. onCreate calls onLayoutReady itself, so the content exists before the
 * page title and header buttons are set.
 */
package com.oblemex.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.BannerGroup;
import api.BannerItem;
import api.HomeInfo;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends BaseActivity {

    /**
     * Parent of the inflated cards; addBanners only appends to it and never clears it.
     */
    private LinearLayout bannerContainer;

    public MallActivity() {
        // Set in the constructor so the inherited page id is already in place when onCreate runs.
        this.currentPageId = "AP_MALL";
    }

    @Override
    public void onLayoutReady() {
        // The layout must be set before findViewById, otherwise bannerContainer stays null and
        // addBanners would fail on addView.
        setContentLayoutWithOptions(R.layout.activity_mall2, false, true);
        bannerContainer = findViewById(R.id.twmBannerList);
        // 預取資料
        HomeInfo data = AppHelper.homeInfo;
        // Home data cached by an earlier load is reused so the network call is skipped;
        // fetchBanners runs only when nothing is cached.
        if (data == null) {
            fetchBanners();
        } else {
            addBanners(data.twmCard);
        }
    }

    /**
     * A logged-in user sends every session field, a user with only an msisdn sends just that, and
     * anyone else sends only osType. The JSON text is encrypted with AppHelper.aesEncrypt and
     * placed under "data" next to moduleName "app". The dialog shown here is closed in onResult.
     */
    private void fetchBanners() {
        showProgressDialog("讀取資訊中...");
        JSONObject postData = new JSONObject();
        JSONObject moduleData = new JSONObject();
        try {
            if (AppSession.isLoggedIn()) {
                postData.put("msisdn", AppSession.msisdn);
                // The boolean flag travels as the string "Y" or "N".
                postData.put("isRX", AppSession.isRx ? "Y" : "N");
                postData.put("companyId", AppSession.companyId);
                postData.put("contractId", AppSession.contractId);
                postData.put("projectEffectiveDate", AppSession.projectEffectiveDate);
                postData.put("expiredDate", AppSession.expiredDate);
                postData.put("custName", AppSession.custName);
            } else if (AppSession.hasMsisdn()) {
                postData.put("msisdn", AppSession.msisdn);
            }
            postData.put("osType", "2");
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
            moduleData.put("moduleName", "app");
            moduleData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same request code 5161 is matched in onResult's switch so the reply can be told
        // apart.
        ApiClient.sendRequest(5161, this, ApiUrls.getBannerUrl(), "POST", moduleData, null);
    }

    /**
     * Inflates one card per item, in list order, and appends it to bannerContainer. Title, content
     * and imageUrl are each checked with isEmpty, so an empty value hides that part and a null one
     * would throw.
     */
    private void addBanners(BannerGroup body) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < body.items.size(); i++) {
            // Declared final so the click listener below can capture this item.
            final BannerItem banner = (BannerItem) body.items.get(i);
            // Inflated with no parent, so the root's layout parameters only take effect once
            // addView attaches the card.
            View view = inflater.inflate(R.layout.item_cmp_banner, null);
            TextView cmpTitle = view.findViewById(R.id.cmpTitle);
            TextView cmpContent = view.findViewById(R.id.cmpContent);
            AsyncImageView cmpImage = view.findViewById(R.id.cmpImage);

            if (!banner.title.isEmpty()) {
                cmpTitle.setVisibility(View.VISIBLE);
                cmpTitle.setText(banner.title);
            } else {
                cmpTitle.setVisibility(View.GONE);
            }
            if (!banner.content.isEmpty()) {
                cmpContent.setVisibility(View.VISIBLE);
                cmpContent.setText(banner.content);
            } else {
                cmpContent.setVisibility(View.GONE);
            }
            // The click listener is attached only here, so a banner with no image cannot be
            // tapped.
            if (!banner.imageUrl.isEmpty()) {
                cmpImage.loadUrl(banner.imageUrl, -1, -2);
                cmpImage.setRoundedCorner(AppHelper.dpToPx(this, 10.0F));
                cmpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is logged even when linkUrl is empty and nothing opens.
                        Analytics.trackEventWithLabels(banner.linkUrl, banner.bannerId, new String[]{banner.trackingCode});
                        if (!banner.linkUrl.isEmpty()) {
                            // linkType "1" passes mode "webView", "11" passes "browser", and any
                            // other value passes an empty mode to handleDeepLink.
                            if (banner.linkType.equals("1")) {
                                AppHelper.handleDeepLink(MallActivity.this, banner.linkUrl, "webView");
                            } else if (banner.linkType.equals("11")) {
                                AppHelper.handleDeepLink(MallActivity.this, banner.linkUrl, "browser");
                            } else {
                                AppHelper.handleDeepLink(MallActivity.this, banner.linkUrl, "");
                            }
                        }
                    }
                });
            }
            bannerContainer.addView(view);
        }
    }

    @Override
    public void onResult(int what, HttpResult result) {
        // The base handling runs first, and the dialog is dismissed for every request code,
        // including ones the switch ignores.
        super.onResult(what, result);
        dismissProgressDialog();
        switch (what) {
            case 5161:
                HomeInfo data = new HomeInfo();
                data.parse(result.body);
                addBanners(AppHelper.homeInfo.twmCard);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup, window and exit settings and the page's login check come first; the title
        // and header buttons are set only after onLayoutReady has built the content.
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setExitConfirmEnabled(true);
        openLoginForCurrentPage(false);
        onLayoutReady();
        showTabPageTitle(this.getTitle() + "");
        setupHeaderButtons(17);
    }
}
