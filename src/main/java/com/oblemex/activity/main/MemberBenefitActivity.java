/*
 * Shows AppSession.memberBenefitUrl in the inherited web view for a logged-in user; otherwise it
 * opens login and finishes, but still calls super.onCreate, as Android requires.
 */
package com.oblemex.activity.main;

import android.os.Bundle;

import app.util.AppSession;

public class MemberBenefitActivity extends WebViewActivity {

    public MemberBenefitActivity() {
        this.currentPageId = "AP_PROMO_ZONE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppSession.isLoggedIn()) {
            setUrl(AppSession.memberBenefitUrl);
        } else {
            openLoginWithPage(7);
            finish();
        }
        super.onCreate(savedInstanceState);
        goMain = false;
        externalLinks = true;
    }
}
