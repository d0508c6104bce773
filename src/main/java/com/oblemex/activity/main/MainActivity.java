/*
 * Home screen activity. On create it lays out the page, then shows the home cards and the
 * early-bird card from the copies cached in AppHelper. It requests fresh home data when none is
 * cached, and fresh early-bird data when the user is logged in. Both requests send an encrypted
 * JSON payload through ApiClient with this activity as the callback; onResult matches the request
 * id (5161 home, 5175 early bird), parses the body and redraws. The static needRefresh flag, set
 * elsewhere, makes onResume fetch the home data again.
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
import api.FiveGTrialInfo;
import api.HomeInfo;

import app.dialog.CmpDialog;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首頁 (footer tab 0): home cards and banners from the back end, and the 5G early-bird card.
 */
public class MainActivity extends BaseActivity {

    // Set before leaving for the card or bank payment page; the home data is reloaded on return
    public static boolean needRefresh = false;
    public static boolean returnedFromActivation = false;

    private LinearLayout cardList = null;
    private LinearLayout earlyBirdCard = null;

    public MainActivity() {
        // Set in the constructor so the page id is in place before BaseActivity's onCreate runs.
        currentPageId = "AP_MAIN";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setExitConfirmEnabled(true);
        // Must come before onLayoutReady, whose findViewById calls need the inflated layout.
        setContentLayoutWithOptions(R.layout.activity_main, false, true);
        onLayoutReady();
        setupHeaderButtons(0);
        showTabPageUserInfo();
    }

    @Override
    public void onLayoutReady() {
        cardList = (LinearLayout) findViewById(R.id.mainCardList);
        earlyBirdCard = (LinearLayout) findViewById(R.id.mainEarlyBirdCard);

        // Cached home data avoids a request and the loading dialog; only a fresh load also shows
        // the cover dialog.
        if (AppHelper.homeInfo == null) {
            requestHomeInfo();
        } else {
            showHomeInfo(AppHelper.homeInfo);
        }

        // Draws the cached state first (the card is hidden when nothing is cached), then refreshes
        // it for logged-in users.
        showEarlyBird(AppHelper.fiveGTrial);
        if (AppSession.isLoggedIn()) {
            requestEarlyBird();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needRefresh) {
            // Cleared before the request so later resumes do not load again.
            needRefresh = false;
            requestHomeInfo();
        }
    }

    @Override
    public void onResult(int reqId, HttpResult result) {
        // Lets BaseActivity handle the result first.
        super.onResult(reqId, result);

        switch (reqId) {
            case 5161:
                dismissProgressDialog();
                // The redraw reads AppHelper.homeInfo, not the new object, so parse is relied on
                // to store its result there.
                new HomeInfo().parse(result.body);
                showHomeInfo(AppHelper.homeInfo);
                // The cover dialog follows only this fresh load, never the cached path in
                // onLayoutReady.
                showCover(AppHelper.homeInfo.overlays);
                break;
            case 5175:
                new FiveGTrialInfo().parse(result.body);
                showEarlyBird(AppHelper.fiveGTrial);
                break;
        }
    }

    private void requestHomeInfo() {
        // Dismissed when the 5161 result arrives in onResult.
        showProgressDialog("讀取資訊中...");
        JSONObject postData = new JSONObject();
        JSONObject moduleData = new JSONObject();
        try {
            // Logged-in users send their contract details; otherwise only a known number is sent,
            // or nothing but osType.
            if (AppSession.isLoggedIn()) {
                postData.put("msisdn", AppSession.msisdn);
                // isRx is sent as "Y" or "N".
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
            // The plain JSON is encrypted as one string and wrapped under "data" with moduleName
            // "app".
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
            moduleData.put("moduleName", "app");
            moduleData.put("data", data);
        } catch (JSONException e) {
            // On a JSON error the request is still sent, with whatever moduleData holds by then.
            e.printStackTrace();
        }
        ApiClient.sendRequest(5161, this, ApiUrls.getBannerUrl(), "POST", moduleData, null);
    }

    /**
     * Sent without a loading dialog, because its result only updates the early-bird card.
     */
    private void requestEarlyBird() {
        JSONObject postData = new JSONObject();
        JSONObject moduleData = new JSONObject();
        try {
            postData.put("msisdn", AppSession.msisdn);
            postData.put("contractId", AppSession.contractId);
            postData.put("osType", "2");
            String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
            moduleData.put("moduleName", "app");
            moduleData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5175, this, ApiUrls.getEarlybirdUrl(), "POST", moduleData, null);
    }

    private void showHomeInfo(HomeInfo info) {
        // Clears the old cards first so a reload does not append duplicates.
        cardList.removeAllViews();
        // Card order is title groups, pick groups, contract groups, then the rights and dcbCard
        // groups.
        addGroups(info.titleCards);
        addGroups(info.pickCards);
        addGroups(info.contractCards);
        addBanners(info.rights);
        addBanners(info.dcbCard);
    }

    private void addGroups(List groups) {
        for (int i = 0; i < groups.size(); i++) {
            addBanners((BannerGroup) groups.get(i));
        }
    }

    /**
     * Inflates one card per item and appends it to cardList in list order.
     */
    private void addBanners(BannerGroup group) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < group.items.size(); i++) {
            final BannerItem banner = (BannerItem) group.items.get(i);
            View view = inflater.inflate(R.layout.item_cmp_banner, null);
            TextView cmpTitle = (TextView) view.findViewById(R.id.cmpTitle);
            TextView cmpContent = (TextView) view.findViewById(R.id.cmpContent);
            AsyncImageView cmpImage = (AsyncImageView) view.findViewById(R.id.cmpImage);

            cmpTitle.setText(banner.title);
            // An empty title or content hides its view, so no blank row takes space.
            cmpTitle.setVisibility(banner.title.isEmpty() ? View.GONE : View.VISIBLE);
            cmpContent.setText(banner.content);
            cmpContent.setVisibility(banner.content.isEmpty() ? View.GONE : View.VISIBLE);
            // With no image URL no load starts and the image view keeps its default content.
            if (!banner.imageUrl.isEmpty()) {
                cmpImage.loadUrl(banner.imageUrl, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cmpImage.setRoundedCorner(AppHelper.dpToPx(this, 10));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cards without a link do nothing on tap.
                    if (banner.linkUrl.isEmpty()) {
                        return;
                    }
                    // linkType "1" opens the link in the in-app web view and "11" in the browser;
                    // any other value passes an empty mode to handleDeepLink.
                    if (banner.linkType.equals("1")) {
                        AppHelper.handleDeepLink(MainActivity.this, banner.linkUrl, "webView");
                    } else if (banner.linkType.equals("11")) {
                        AppHelper.handleDeepLink(MainActivity.this, banner.linkUrl, "browser");
                    } else {
                        AppHelper.handleDeepLink(MainActivity.this, banner.linkUrl, "");
                    }
                }
            });
            cardList.addView(view);
        }
    }

    // The cover banner of freshly loaded home data, unless the user chose to skip it today
    private void showCover(BannerGroup overlays) {
        // Only the first overlay item is ever shown.
        if (overlays.items.size() > 0 && !AppHelper.getSkipCmpDialogToday(this)) {
            new CmpDialog(this, (BannerItem) overlays.items.get(0)).show();
        }
    }

    private void showEarlyBird(FiveGTrialInfo info) {
        // The card stays hidden unless the flag is exactly "Y".
        if (info == null || !info.earlyShowDiscount.equals("Y")) {
            earlyBirdCard.setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.mainEarlyBirdTitle)).setText(info.earlySubtitle + " " + info.earlyDiscountAmt);
        ((TextView) findViewById(R.id.mainEarlyBirdDesc)).setText(info.earlyDesc);
        // The title set above joins subtitle and amount with one space, e.g. subtitle "S" and
        // amount "100" give "S 100". Each redraw replaces the previous click listener.
        earlyBirdCard.setOnClickListener(new DisconnectClickListener(this, info));
        earlyBirdCard.setVisibility(View.VISIBLE);
    }
}
