/*
 * Builds a vertical list of IconExpandPanel headers, one per adapter item, that all share a single
 * content view created once by the adapter. Opening a panel goes through the shared state
 * listener. It collapses the panel open before, binds the content view to the new index and moves
 * the view into that panel. expandedIndex records the open panel, or -1 when none is open.
 */
package com.oblemex.view.ExpandView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.AppHelper;
import adapter.ExpandAdapter;

public class SingleExpandListViewBL extends LinearLayout {

    private Context context;
    private ExpandAdapter adapter;

    private View adapterView;
    private int expandedIndex = -1;

    public SingleExpandListViewBL(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initOrientation();
    }

    /**
     * The tag is the child count before insertion, which equals i when populatePanels starts from
     * an empty layout. A 1dp bottom margin separates the panels.
     */
    private void addPanel(int i) {
        IconExpandPanel panel = new IconExpandPanel(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.bottomMargin = AppHelper.dpToPx(context, 1.0F);
        panel.setLayoutParams(params);
        panel.setOnStateChangeListener(stateListener);
        panel.setTag(this.getChildCount());
        this.addView(panel);
        if (adapter != null) {
            panel.setPanelTitle(adapter.getTitle(i));
        }
    }

    private void populatePanels() {
        this.removeAllViews();
        expandedIndex = -1;

        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            addPanel(i);
        }
    }

    private void initOrientation() {
        setOrientation(VERTICAL);
    }

    /**
     * An out-of-range index makes getChildAt return null; the resulting exception is caught and
     * nothing happens. A valid index opens the panel through expand and the state listener.
     */
    public void openPanel(int index){
        try {
            IconExpandPanel panel = (IconExpandPanel) this.getChildAt(index);
            panel.expand();
        }catch (Exception e){}
    }

    /**
     * A null adapter removes every panel. Otherwise the content view is created once, hidden and
     * given full width before the panels are built. An exception during creation or population is
     * caught and stops setup at that point.
     */
    public void setAdapter(ExpandAdapter adapter) {
        this.adapter = adapter;
        if (adapter == null) {
            this.removeAllViews();
            return;
        }

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            adapterView = adapter.createView(inflater);
            adapterView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adapterView.setLayoutParams(params);
            populatePanels();
        } catch (Exception e){}
    }

    // Only one panel stays open; the shared content view moves to the panel being expanded.
    private IconExpandPanel.OnStateChangeListener stateListener = new IconExpandPanel.OnStateChangeListener() {

        @Override
        public void onStateChanged(IconExpandPanel panel, boolean expanded) {

            int index = indexOfChild(panel);
            // old.collapse() re-enters this listener for the old panel, which detaches the shared
            // view and resets expandedIndex to -1. This must happen before the view is added to
            // the new panel, because a view may have only one parent. With panel 2 open, opening
            // panel 5 collapses 2, then binds index 5 and attaches the view there.
            if (expandedIndex != -1 && expandedIndex != index) {
                IconExpandPanel old = (IconExpandPanel) getChildAt(expandedIndex);
                old.collapse();
            }

            if (expanded) {
                if (adapter != null) {
                    adapter.bindView(adapterView, index);
                }
                // The panel's flag is already true here, so setContentView shows the view at once.
                panel.setContentView(adapterView);
                expandedIndex = index;
            } else {
                // Detaching on close frees the shared view to move into another panel later.
                panel.setContentView(null);
                expandedIndex = -1;
            }

        }

    };
}
