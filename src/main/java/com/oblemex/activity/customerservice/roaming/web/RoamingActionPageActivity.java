/*
 * On creation it runs onLayoutReady, which asks for login on this page, sets the roaming action
 * layout, then starts MyPackageActivity and finishes itself, so this screen closes right after it
 * is set up. Taps on the roaming-apply and WiFi-apply buttons open URLs from ApiUrls in the
 * browser.
 */
package com.oblemex.activity.customerservice.roaming.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import app.util.ApiUrls;
import app.util.AppHelper;

public class RoamingActionPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();
    }

    @Override
    public void onClick(View view) {
        String url;
        switch (view.getId()) {
            default:
                break;
            case R.id.action_roaming_apply:
                url = ApiUrls.getRoamingApplyUrl(this);
                AppHelper.openUrlInBrowser(this, url);
                break;
            case R.id.action_wifi_apply:
                url = ApiUrls.getWifiApplyUrl(this);
                AppHelper.openUrlInBrowser(this, url);
                break;
        }

        // The base click handling runs for every view, including the two buttons handled above.
        super.onClick(view);
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        openLoginForCurrentPage(true);

        setContentLayout(R.layout.activity_roaming_action);

        Intent intent = new Intent(this, MyPackageActivity.class);
        startActivity(intent);
        finish();
    }

}
