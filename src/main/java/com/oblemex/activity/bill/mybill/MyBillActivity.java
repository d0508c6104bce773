/*
 * Hosts the bill screen: a ViewPager with one BillFragment page. onCreate reads the intentAction
 * extra to set isPaymentHistory. It builds the layout only for a logged-in member; otherwise it
 * opens login, passing the paymentHistory scheme when that action was requested. The layout also
 * holds an UnLoginMaskLayout that the two mask methods toggle. Those methods swallow any
 * exception, such as when the layout was never built and loginMask is still null.
 */
package com.oblemex.activity.bill.mybill;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bill.BillFragment;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.UnLoginMaskLayout;

import adapter.MyBillPagerAdapter;

import app.util.AppSession;

public class MyBillActivity extends BaseActivity {

    private ViewPager billPager;
    private UnLoginMaskLayout loginMask;

    /**
     * The title and fragment arrays are read together by MyBillPagerAdapter, so entry i of one
     * belongs with entry i of the other.
     */
    private String pageTitles[] = {"帳單"};
    private Fragment pageFragments[] = {new BillFragment()};

    /**
     * This is set only in onCreate, from an intentAction extra equal to paymentHistory.
     */
    public boolean isPaymentHistory = false;

    public MyBillActivity() {
        super();
        currentPageId = "AP_BILL";
    }

    public void showMask() {
        try {
            loginMask.hideMask();
        } catch (Exception e) {
        }
        return;
    }

    public void hideMask() {
        try {
            loginMask.showMask();
        } catch (Exception e) {
        }

        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.getStringExtra("intentAction") != null) {
            String openAction = intent.getStringExtra("intentAction");

            if (openAction == null) {
                openAction = "";
            }

            if (openAction.equals("paymentHistory")) {
                isPaymentHistory = true;
            }
        }

        // For a member who is not logged in, onLayoutReady never runs here, so billPager and
        // loginMask stay null.
        if (AppSession.isLoggedIn()) {
            onLayoutReady();
        } else {
            if (isPaymentHistory) {
                openLoginWithScheme("paymentHistory");

            } else {
                openLoginForCurrentPage(true);
            }
        }

        return;
    }

    @Override
    protected void onLayoutReady() {
        setContentLayout(R.layout.activity_my_bill);

        this.billPager = findViewById(R.id.myBillContainer);
        // The ViewPager keeps up to 5 pages alive on each side of the current one; with the single
        // page defined above, that page stays loaded.
        this.billPager.setOffscreenPageLimit(5);
        this.billPager.setAdapter(new MyBillPagerAdapter(
                getSupportFragmentManager(),
                pageTitles, pageFragments
        ));


        //login mask
        this.loginMask = findViewById(R.id.unLoginMaskLayout);
        this.loginMask.setLoginToPage(1);

        return;
    }

}
