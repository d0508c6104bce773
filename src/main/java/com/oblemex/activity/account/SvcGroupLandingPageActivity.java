/*
 * Web page screen titled from the static pageTitle, which must be set before launch. Without a
 * login it calls finish() first.
 */
package com.oblemex.activity.account;

import android.os.Bundle;

import app.util.AppSession;

import com.oblemex.activity.main.WebViewActivity;

public class SvcGroupLandingPageActivity extends WebViewActivity {
  public static String pageTitle = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (!AppSession.isLoggedIn()) {
      finish();
    }
    setTitle(pageTitle);
    super.onCreate(savedInstanceState);
  }
}
