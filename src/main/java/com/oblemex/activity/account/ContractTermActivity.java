/*
 * Shows the contract's active date and expiry date, read from AppSession, on a screen that
 * requires login. onCreate requests login for this page and then builds the layout, which copies
 * the two session values into their text views.
 */
package com.oblemex.activity.account;

import android.os.Bundle;
import android.widget.TextView;

import app.util.AppSession;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.PostBanner;

public class ContractTermActivity extends BaseActivity {

    private PostBanner banner;
    private TextView activeDateView;
    private TextView expiredDateView;

    public ContractTermActivity() {
        super();
        currentPageId = "AP_CONT_TERM";
        activeDateView = null;
        expiredDateView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        onLayoutReady();
    }

    @Override
    protected void onLayoutReady() {
        setContentLayout(R.layout.activity_contract_term);
        activeDateView = findViewById(R.id.contractDateActive);
        expiredDateView = findViewById(R.id.contractDateExpired);
        banner = findViewById(R.id.contractDatePostBanner);
        // The dates are shown exactly as stored in the session, with no formatting.
        activeDateView.setText(AppSession.contractActiveDate);
        expiredDateView.setText(AppSession.contractExpiredDate);
    }
}
