/*
 * Requires login, then shows the club-zone page with the app token appended to its URL; setUrl
 * runs before super.onCreate.
 */
package com.oblemex.activity.customerservice;

import android.os.Bundle;

import com.oblemex.activity.main.WebViewActivity;

import app.util.ApiUrls;
import app.util.AppHelper;

public class TclubActivity extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		openLoginForCurrentPage(true);
		setUrl(AppHelper.appendAppToken(ApiUrls.getClubZone(this)));
		super.onCreate(savedInstanceState);
	}
}
