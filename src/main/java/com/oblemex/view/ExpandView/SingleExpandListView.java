/*
 * Lays out one ExpandPanel per adapter item in a vertical list and keeps at most one of them open.
 * setAdapter creates a single content view from the adapter, and rebuildPanels adds the panels.
 * When a panel reports a state change, the listener collapses any other open panel, rebinds the
 * shared content view for the new index and hands it to that panel. The open panel is tracked in
 * expandedIndex.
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

public class SingleExpandListView extends LinearLayout {

	private Context context;

	private View contentView;
	private ExpandAdapter adapter;
	/**
	 * -1 means no panel is open.
	 */
	private int expandedIndex = -1;

	public SingleExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initLayout();
	}

	private ExpandPanel.OnStateChangeListener stateListener = new ExpandPanel.OnStateChangeListener() {

		@Override
		public void onStateChanged(ExpandPanel panel, boolean expanded) {
			// A panel's position among the children is its adapter index, since panels are the
			// only children and are added in order.
			int tag = indexOfChild(panel);
			// Example: with panel 0 open and panel 2 tapped, panel 0 is collapsed, the content is
			// bound for index 2 and expandedIndex becomes 2.
			if (expandedIndex != -1 && expandedIndex != tag) {
				((ExpandPanel)getChildAt(expandedIndex)).collapse();
			}
			
			if (expanded) {
				if (adapter != null) {
					adapter.bindView(contentView, tag);
				}
				panel.setContentView(contentView);
				expandedIndex = tag;
			} else {
				panel.setContentView(null);
				expandedIndex = -1;
			}
		}
	};

	private void addPanel(int i) {
		final ExpandPanel panel = new ExpandPanel(context);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = AppHelper.dpToPx(context, 1);

		panel.setLayoutParams(layoutParams);
		panel.setOnStateChangeListener(stateListener);
		// The tag is the child count before adding, which equals i when built by rebuildPanels.
		panel.setTag(Integer.valueOf(getChildCount()));

		addView(panel);

		if (adapter != null) {
			panel.setPanelTitle(adapter.getTitle(i));
		}
	}

	private void rebuildPanels() {
		removeAllViews();
		expandedIndex = -1;
		int count = adapter.getCount();
		for (int i = 0;i < count;i++) {
			addPanel(i);
		}
	}

	private void initLayout() {
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setAdapter(ExpandAdapter adapter) {
		this.adapter = adapter;

		if (adapter == null) {
			this.removeAllViews();
			return;
		}

		// Any failure while creating the content view or the panels is swallowed, which can leave
		// earlier panels in place.
		try {
			contentView = adapter.createView(LayoutInflater.from(context));
			contentView.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentView.setLayoutParams(layoutParams);

			rebuildPanels();
		} catch (Exception e) {

		}
	}

}
