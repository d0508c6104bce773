/*
 * Horizontal promotion slider built on a WrapContentHeightViewPager with previous and next arrows.
 * Arrow taps in onClick move the pager one page with wrap-around. The page listener hides an arrow
 * near either end, using peekCount and the size of items.
 */
package com.oblemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.oblemex.tstarcs.R;

import java.util.List;

import listener.PosterClickListener;

import app.util.AppHelper;

public class PromotionSliderBanner extends RelativeLayout implements View.OnClickListener {

    private Context context= null;

    private ImageView prevArrow, nextArrow;
    private List items;
    private WrapContentHeightViewPager viewPager= null;
    /**
     * Used in onPageSelected as the number of items near each end at which an arrow is hidden.
     */
    private int peekCount= 2;

    public PromotionSliderBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;

        initViews();
    }

    private void initViews() {

        View.inflate(context, R.layout.view_promotion_slider_banner, this);

        prevArrow= (ImageView)findViewById(R.id.imageView1);
        nextArrow= (ImageView)findViewById(R.id.imageView2);
        prevArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);

        viewPager= findViewById(R.id.viewPager1);
        viewPager.setOffscreenPageLimit(5);
        // Half a dp, converted to pixels, separates adjacent pages.
        viewPager.setPageMargin(AppHelper.dpToPx(context, 0.5f));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onClick(View v) {
        int index= 0;
        int viewId= v.getId();
        if(viewId == prevArrow.getId()) {
            // Stepping back from page 0 wraps to the last page: tempItem becomes -1, the adapter
            // count is chosen, and subtracting one gives count-1. From page 3 it goes to 2. Both
            // arrow branches need an adapter with at least one page.
            int tempItem= viewPager.getCurrentItem()-1;
            index= ((tempItem < 0)?viewPager.getAdapter().getCount():viewPager.getCurrentItem()) -1;
        } else if(viewId == nextArrow.getId()) {
            int tempItem= viewPager.getCurrentItem()+1;
            // Stepping forward wraps with the modulo; with five pages, page 4 goes to 0.
            index= tempItem % viewPager.getAdapter().getCount();
        } else {
            return;
        }

        viewPager.setCurrentItem(index);
    }


    public void setOnItemClickListener(PosterClickListener listener) {

    }

    /**
     * dots control
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            //存放itemview 前面顯示箭頭的時機
            int count = (items == null) ? 0 : items.size();
            if (count == 0) return;

            int realIndex = arg0 % count;
            // With peekCount 2 the previous arrow hides only at item 0, and with five items the
            // next arrow hides at items 3 and 4.
            if(realIndex < peekCount-1) {
                prevArrow.setVisibility(GONE);
            } else {
                prevArrow.setVisibility(VISIBLE);
            }

            if(realIndex >= count-peekCount) {
                nextArrow.setVisibility(GONE);
            } else {
                nextArrow.setVisibility(VISIBLE);
            }


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };
}
