/*
 * Shows the user's applied roaming plans on two pages: daily SIM roaming and WiFi. It follows the
 * same flow as RoamingActivity: onLayoutReady asks for login, inflates the roaming layout,
 * attaches the adapter and chooses the start page from the intent. setupTabs later selects the
 * matching tab, links the tabs and pager both ways, and adds analytics.
 */
package com.oblemex.activity.customerservice.roaming;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import app.util.Analytics;

import roaming.RoamingApplyDailyFragment;
import roaming.RoamingWifiFragment2;

import adapter.MyBillPagerAdapter;

import java.util.Arrays;

public class RoamingApplyOverviewActivity extends BaseActivity {

    private ViewPager viewPager;

    private String[] tabTitles = new String[]{"原號漫遊","WiFi分享器"};
    private Fragment[] tabFragments = new Fragment[]{
            new RoamingApplyDailyFragment(),
            new RoamingWifiFragment2(),
    };

    /**
     * handleIntent sets this, so setupTabs must run after onLayoutReady.
     */
    private int selectedTab = 0;
    /**
     * Counts every tab selection. Events are logged only on even counts, so selections 1, 3 and 5
     * are tracked and 2 and 4 are not.
     */
    private int switchCount = 0;

    public RoamingApplyOverviewActivity() {
        super();

        this.currentPageId = "AP_ROAM_LIST";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        openLoginForCurrentPage(true);

        setContentLayout(R.layout.activity_roaming);
        viewPager = (ViewPager) findViewById(R.id.roaming);
        // A limit of 2 keeps both pages alive once created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyBillPagerAdapter(getSupportFragmentManager(), this.tabTitles, this.tabFragments));

        handleIntent();
    }

    private void handleIntent() {
        String intentAction = "";
        Intent i = getIntent();

        if (null == i) {
            return;
        }

        intentAction = i.getStringExtra("intentAction");
        if (null == intentAction) {
            // A missing extra counts as "AA_ROAMING", which shows page 0. Any other non-null
            // value, including an empty string, selects the WiFi page.
            intentAction = "AA_ROAMING";
        }

        // Always 0, because the lookup searches for the array's own first element.
        int index = Arrays.asList(
                this.tabFragments
        ).indexOf(this.tabFragments[0]);

        if (intentAction.equals("AA_ROAMING")) { //漫遊管理
            viewPager.setCurrentItem(index);
        } else { //wifi申請
            index = Arrays.asList(this.tabFragments).indexOf(this.tabFragments[1]);
            this.selectedTab = 1;

            viewPager.setCurrentItem(index);
        }
    }

    public void setupTabs(TabLayout tabLayout) {
        // The tab is selected before listeners are attached, so this neither moves the pager nor
        // increments switchCount.
        tabLayout.getTabAt(this.selectedTab).select();

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab g) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab g) {
                if(g.getPosition() == 0 && switchCount % 2 == 0) {
                    Analytics.trackEvent(currentPageId, "AA_ROAM_LIST_SIM");
                }else if(g.getPosition() == 1 && switchCount % 2 == 0){
                    Analytics.trackEvent(currentPageId, "AA_ROAM_LIST_WIFI");
                }
                switchCount++;
            }

            @Override
            public void onTabReselected(TabLayout.Tab g) {
            }
        });
    }
}
