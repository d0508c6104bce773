/*
 * Horizontal banner pager inside a FrameLayout. The constructor creates a
 * WrapContentHeightViewPager, which takes the height of its tallest page, and the inner adapter
 * builds one AsyncImageView per entry of the shared banners list. setBanner swaps the list,
 * rebuilds every page and returns to the first one.
 */
package com.oblemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrelor.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

import api.BannerGroup;
import api.BannerItem;
import app.util.AppHelper;

/**
 * Banner strip that slides between pictures. Entries are image URLs (a service group's banners)
 * or BannerItems, whose tap opens their link.
 */
public class SlideBannerView extends FrameLayout {

    private final ViewPager pager;
    /**
     * Raw list: each entry is either a BannerItem or an object whose string form is an image URL.
     */
    private List banners = new ArrayList();

    public SlideBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Null attributes, because the pager is configured in code.
        pager = new WrapContentHeightViewPager(context, null);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager.setAdapter(new BannerAdapter());
    }

    public void setBannerData(BannerGroup group) {
        setBanner(group.items);
    }

    public void setBanner(List banners) {
        // Null becomes an empty list, so getCount never fails and the pager shows nothing.
        this.banners = (banners == null) ? new ArrayList() : banners;
        pager.getAdapter().notifyDataSetChanged();
        // Goes back to the first page, whatever was showing before.
        pager.setCurrentItem(0);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every existing page to be destroyed and rebuilt on notifyDataSetChanged;
            // otherwise pages from the old list would stay.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object entry = banners.get(position);
            AsyncImageView image = new AsyncImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);
            if (entry instanceof BannerItem) {
                final BannerItem item = (BannerItem) entry;
                // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
                image.loadUrl(item.imageUrl, -1, -2);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.linkUrl.isEmpty()) {
                            return;
                        }
                        // Same mapping as the home cards: "1" opens the in-app web view, "11" the
                        // browser, and any other value passes an empty mode.
                        String type = item.linkType.equals("1") ? "webView" : item.linkType.equals("11") ? "browser" : "";
                        AppHelper.handleDeepLink(getContext(), item.linkUrl, type);
                    }
                });
            } else {
                // Entries that are not BannerItems are loaded as URLs through their string form
                // and get no tap handler.
                image.loadUrl(String.valueOf(entry), -1, -2);
            }
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The image view itself is the page key that isViewFromObject compares.
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
