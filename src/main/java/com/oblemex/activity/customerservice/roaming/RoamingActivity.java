/*
 * Shows two roaming pages: daily SIM roaming and WiFi rental. onCreate runs onLayoutReady, which
 * asks for login, inflates the layout, attaches the pager adapter and chooses the start page from
 * the intent. A TabLayout supplied later through setupTabs is set to the chosen tab, linked to the
 * pager in both directions, and given an analytics listener. For logged-in users the options menu
 * opens RoamingApplyOverviewActivity.
 */
package com.oblemex.activity.customerservice.roaming;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import app.util.Analytics;
import app.util.AppSession;

import roaming.RoamingDailyFragment;
import roaming.RoamingWifiFragment;

import adapter.MyBillPagerAdapter;

import java.util.Arrays;

public class RoamingActivity extends BaseActivity {

    private ViewPager viewPager;

    private String[] tabTitles = new String[]{"原號漫遊","WiFi分享器"};
    private Fragment[] tabFragments = new Fragment[]{
            new RoamingDailyFragment(),
            new RoamingWifiFragment(),
    };

    /**
     * handleIntent sets this, so setupTabs must be called after onLayoutReady for the tab to match
     * the page.
     */
    private int selectedTab = 0;
    /**
     * Counts every tab selection. An event is logged only when the count is even before the
     * increment: the first selection logs (0), the second does not (1), the third logs (2).
     */
    private int switchCount = 0;

    public  RoamingActivity(){
        super();
        this.currentPageId = "AP_ROAM";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLayoutReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppSession.isLoggedIn()) {
            // The apply-overview menu is inflated only for logged-in users.
            getMenuInflater().inflate(R.menu.menu_roaming_apply, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.roamingApplyOverview) {
            // The tap is tracked first, then the overview opens with request code 20480.
            Analytics.trackEvent(this.currentPageId, "AA_ROAM_LIST");
            startActivityForResult(new Intent(this, RoamingApplyOverviewActivity.class), 20480);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        openLoginForCurrentPage(true);

        setContentLayout(R.layout.activity_roaming);
        viewPager = (ViewPager) findViewById(R.id.roaming);
        // A limit of 5 keeps both pages alive once created.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new MyBillPagerAdapter(getSupportFragmentManager(), this.tabTitles, this.tabFragments));

        this.handleIntent();
    }

    private void handleIntent() {
        String intentAction = "";
        Intent i = getIntent();

        if (null == i) {
            return;
        }

        intentAction = i.getStringExtra("intentAction");
        if (null == intentAction) {
            intentAction = "";
        }

        // Always 0, because the lookup searches for the array's own first element.
        int index = Arrays.asList(
                this.tabFragments
        ).indexOf(this.tabFragments[0]);

        // "wifiApply" selects page 1 and remembers tab 1. Any other or missing action shows page
        // 0.
        if (intentAction.equals("wifiApply")) {
            index = Arrays.asList(this.tabFragments).indexOf(this.tabFragments[1]);
            this.selectedTab = 1;

            viewPager.setCurrentItem(index);
        } else {
            viewPager.setCurrentItem(index);
        }
    }

    public void setupTabs(TabLayout tabLayout) {
        // The tab is selected before any listener is attached, so this first selection neither
        // moves the pager nor counts toward switchCount.
        tabLayout.getTabAt(this.selectedTab).select();

        // Together these two listeners keep pager swipes and tab taps in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab g) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab g) {
                if(g.getPosition() == 0 && switchCount % 2 == 0) {
                    Analytics.trackEvent(currentPageId, "AA_ROAM_SIM");
                }else if(g.getPosition() == 1 && switchCount % 2 == 0){
                    Analytics.trackEvent(currentPageId, "AA_WIFI_RENT");
                }
                switchCount++;
            }

            @Override
            public void onTabReselected(TabLayout.Tab g) {
            }
        });
    }
}
