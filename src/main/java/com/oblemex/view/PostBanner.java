/*
 * Banner wrapper around a PosterView with previous and next arrows and a row of indicator dots. A
 * tap on the previous arrow stops the poster's auto play and a tap on the next arrow starts it;
 * neither changes the page. The page listener maps a page index onto the banner list, hides the
 * arrow at either end and moves the highlighted dot, remembering the highlighted index in the
 * view's tag.
 */
package com.oblemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixrelor.view.PosterView.PosterView;
import com.oblemex.tstarcs.R;

import java.util.List;

import listener.PosterClickListener;

public class PostBanner extends RelativeLayout implements View.OnClickListener {

    private Context context= null;

    private ImageView prevArrow, nextArrow;

    private PosterView posterView= null;

    private LinearLayout dotLayout= null;
    private List dotViews;
    private List bannerList;

    private boolean dotsEnabled= true;

    public PostBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;

        initViews();
    }

    private void initViews() {
        // Clears any existing children before inflating, so only the inflated banner layout
        // remains.
        this.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.view_post_banner, this, true);
        posterView= findViewById(R.id.posterView1);
        // Up to five pages on each side of the current one are kept alive.
        posterView.setOffscreenPageLimit(5);
        prevArrow= findViewById(R.id.imageView1);
        nextArrow= findViewById(R.id.imageView2);
        prevArrow.setOnClickListener(this);
        nextArrow.setOnClickListener(this);
        dotLayout= findViewById(R.id.linearLayout1);
    }

    public void setOnItemClickListener(PosterClickListener listener) {
        posterView.setPosterViewClickListener(listener);
    }

    /**
     * dots control
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            //存放itemview 前面顯示箭頭的時機
            int count = (bannerList == null) ? 0 : bannerList.size();
            if (count == 0) return;

            // Positions can exceed the list size when the poster loops, so the modulo gives the
            // real item; with four banners, page 9 maps to item 1.
            int realIndex = arg0 % count;
            if (realIndex == 0) {
                prevArrow.setVisibility(GONE);
            } else {
                prevArrow.setVisibility(VISIBLE);
            }

            // After decrementing, count is the last real index, for example 3 for four banners,
            // and that is where the next arrow hides.
            count--;
            if (realIndex == count) {
                nextArrow.setVisibility(GONE);
            } else {
                nextArrow.setVisibility(VISIBLE);
            }

            if(dotsEnabled == false) {
                return;
            }

            try {
                // The tag holds the index of the dot highlighted last time; that dot is reset
                // before the new one is highlighted and its index stored.
                if (getTag() != null) {
                    int position = (Integer) getTag();
                    ImageView dotView = (ImageView) dotViews.get(position);
                    dotView.setBackgroundResource(R.drawable.ic_slide_dot);
                }
                ImageView dotView = (ImageView) dotViews.get(realIndex);
                dotView.setBackgroundResource(R.drawable.ic_slide_dot_current);
                setTag(realIndex);
            } catch (Exception e) {

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    @Override
    public void onClick(View v) {
        int viewId= v.getId();
        if(viewId == prevArrow.getId()) {
            posterView.stopAutoPlay();
        }
        else if(viewId == nextArrow.getId()) {
            posterView.startAutoPlay();
        }
    }

}
