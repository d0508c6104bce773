/*
 * Shows a single question-and-answer record page, ContactUsRecordFragment, inside a ViewPager fed
 * by MyBillPagerAdapter. Login is requested for the page before the layout is set.
 */
package com.oblemex.activity.customerservice;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.notify.ContactUsRecordFragment;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import adapter.MyBillPagerAdapter;

public class ContactUsRecordActivity extends BaseActivity {

    private ViewPager viewPager;
    private String[] pageTitles;
    private Fragment[] pageFragments;

    public ContactUsRecordActivity() {
        currentPageId = "APP050903";
        pageTitles = new String[] { "問答記錄"};
        // Titles and fragments are parallel arrays: index i of one pairs with index i of the
        // other, so both must keep the same length and order.
        pageFragments = new Fragment[] { new ContactUsRecordFragment() };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLoginForCurrentPage(true);
        setContentLayout(R.layout.activity_contactusrecord);
        viewPager = (ViewPager) findViewById(R.id.contactUsRecordContainer);
        // A limit of 5 is more than the number of pages, so every fragment is kept alive.
        viewPager.setOffscreenPageLimit(5);
        MyBillPagerAdapter pagerAdapter = new MyBillPagerAdapter(getSupportFragmentManager(), pageTitles, pageFragments);
        viewPager.setAdapter(pagerAdapter);
    }
}
