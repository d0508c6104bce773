/*
 * Compound view inflated from view_pdr with two tappable areas, one for the bonus amount and one
 * for coupons. Each tap logs an analytics event under the host page id and opens a URL built by
 * ApiUrls in the browser. The constructor context is cast to BaseActivity in both handlers, so the
 * view must live in one.
 */
package com.oblemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

public class PdrView extends LinearLayout {

    private Context context;

    private View amountLayout= null;
    private View tPocketLayout= null;

    public PdrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        initView();
    }

    public void initView() {

        // Inflating with this as the root attaches the layout directly, so findViewById below
        // searches the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_pdr, this);
        amountLayout= findViewById(R.id.pdrAmountLayout);
        amountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(((BaseActivity)context).currentPageId, "AA_BONUS");
                AppHelper.openUrlInBrowser(context, ApiUrls.getBonusUrl(context));
            }
        });

        tPocketLayout= findViewById(R.id.pdrTPocketLayout);
            tPocketLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent(((BaseActivity)context).currentPageId, "AA_COUPON");
                    AppHelper.openUrlInBrowser(context, ApiUrls.getCouponUrl(context));
                }
            });
        tPocketLayout= findViewById(R.id.pdrTPocketLayout);

    }
}
