/*
 * Shows the VoLTE contract in a single TextView, reading the text from the app's volte.txt asset
 * once when the layout is bound in onCreate.
 */
package com.oblemex.activity.customerservice;

import android.os.Bundle;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import app.util.AppHelper;

public class VolteContractContentActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        onLayoutReady();
    }

    @Override
    protected void onLayoutReady()
    {
        super.onLayoutReady();

        setContentLayout(R.layout.activity_volte_contract_content);

        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText(AppHelper.readAssetText(this, "volte.txt"));
    }
}
