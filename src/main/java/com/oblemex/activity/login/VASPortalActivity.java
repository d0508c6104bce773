/*
 * Opens the shared web view screen, clearing one flag before the base onCreate and turning on exit
 * confirmation after it.
 */
package com.oblemex.activity.login;

import android.os.Bundle;

import com.oblemex.activity.main.WebViewActivity;

public class VASPortalActivity extends WebViewActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setBackFromApp(false);
        super.onCreate(savedInstanceState);
        setExitConfirmEnabled(true);
    }
}
