/*
 * GridLayoutManager whose vertical scrolling can be switched off at construction, so a
 * RecyclerView using it can leave vertical scrolling to an enclosing scroll view.
 */
package com.oblemex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    private boolean verticalScrollEnabled;

    public MyGridLayoutManager(Context context, int spanCount, boolean scrollableVertical) {
        super(context, spanCount);
        this.verticalScrollEnabled = scrollableVertical;
    }

    /**
     * The attribute-based constructor, used when the manager is named in layout XML, always leaves
     * vertical scrolling on.
     */
    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        verticalScrollEnabled = true;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so a false flag blocks scrolling even when the grid's
        // orientation is vertical.
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
