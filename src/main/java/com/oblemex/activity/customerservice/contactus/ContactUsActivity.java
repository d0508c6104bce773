/*
 * Shows two feedback forms as pages of a ViewPager, built from parallel title and fragment arrays
 * handed to MyBillPagerAdapter. onCreate calls onLayoutReady, which opens MainActivity and
 * finishes when AppHelper.appConfig has disableCs set, asks for login, then inflates the layout
 * and attaches the adapter. Each fragment can call bindTabView to link its own tab view to the
 * pager and pin the tab to its own position. Logged-in users also get an options menu whose record
 * item opens ContactUsRecordActivity.
 */
package com.oblemex.activity.customerservice.contactus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.oblemex.activity.customerservice.ContactUsRecordActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.TstarTabView;

import app.feedback.MsisdnProblemFragment;
import app.feedback.QualityProblemFragment;
import app.util.AppHelper;
import app.util.AppSession;

import adapter.MyBillPagerAdapter;

import java.util.Arrays;

public class ContactUsActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * Parallel arrays: tabTitles[i] labels tabFragments[i], and both go to the adapter in the same
     * order.
     */
    private String[] tabTitles = new String[]{"門號相關問題","通訊品質反映"};
    private Fragment[] tabFragments = new Fragment[]{
            new MsisdnProblemFragment(),
            new QualityProblemFragment(),
    };

    /**
     * The position comes from an equals lookup in tabFragments, so MsisdnProblemFragment's
     * instance gives 0 and QualityProblemFragment's gives 1. Any other fragment gives -1; its tab
     * view is still bound but gets no fixed selection.
     */
    public void bindTabView(Fragment fragment, TstarTabView tabView) {
        int position = Arrays.asList(tabFragments).indexOf(fragment);
        // viewPager is assigned in onLayoutReady, so a call before that binds null.
        tabView.bindViewPager(this.viewPager);

        if (position != -1) {
            tabView.setFixedSelectEnabled(true);
            tabView.setFixedSelected(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onLayoutReady();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // The menu is inflated only for logged-in users. Returning true still lets the menu show,
        // though it may have no items.
        if (AppSession.isLoggedIn()) {
            getMenuInflater().inflate(R.menu.menu_contactus, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the record item is consumed here. Every other item falls through to BaseActivity.
        if (id == R.id.record) {
            startActivity(new Intent(this, ContactUsRecordActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        // The null check skips the disable switch when no app config is loaded.
        if (null != AppHelper.appConfig) {
            if (AppHelper.appConfig.disableCs) {
                startActivity(new Intent(this, MainActivity.class));

                finish();
            }
        }

        this.openLoginForCurrentPage(false);

        setContentLayout(R.layout.activity_contact_us);

        viewPager = (ViewPager) findViewById(R.id.container);
        // A limit of 5 is more than the two pages, so both fragments stay attached once they are
        // created.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new MyBillPagerAdapter(getSupportFragmentManager(), tabTitles, tabFragments));

        // All three callbacks are empty, so page changes cause no extra work here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }
}
