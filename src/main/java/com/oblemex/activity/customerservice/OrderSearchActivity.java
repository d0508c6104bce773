/*
 * Hands the order-search URL from ApiUrls to AppHelper.openUrlInBrowser, then runs the normal
 * WebViewActivity creation.
 */
package com.oblemex.activity.customerservice;

import android.os.Bundle;

import com.oblemex.activity.main.WebViewActivity;

import app.util.AppHelper;
import app.util.ApiUrls;

public class OrderSearchActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.openUrlInBrowser(this, ApiUrls.getOrderSearchUrl(this));
        super.onCreate(savedInstanceState);
    }
}
