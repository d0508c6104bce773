/*
 * GridView that measures its height to fit every row instead of scrolling, for use inside a
 * scrolling parent.
 */
package com.oblemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class BannerGridView extends GridView
{
    public BannerGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // An AT_MOST spec with a huge size lets the grid report its full content height; the size
        // is shifted right by two because MeasureSpec keeps the mode in the top two bits.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }
}
