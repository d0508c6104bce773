/*
 * Builds a banner list where the first item is always shown and any others sit in a collapsible
 * container opened by an arrow. initViews inflates the shell layout and wires the arrow.
 * setCloseableData fills both containers from a BannerGroup and reapplies the current expanded
 * flag. toggleExpanded flips that flag and hides the arrow, so the arrow opens the extra items
 * once and shows again only after setCloseableData binds data with two or more items.
 */
package com.oblemex.view.ExpandView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Analytics;
import app.util.AppHelper;

import com.oblemex.tstarcs.R;

import api.BannerGroup;
import api.BannerItem;

public class ExpandCloseableView extends LinearLayout implements View.OnClickListener {

	private Context context;
	
	private View rootView;
	private ImageView expandArrow;
	private LinearLayout closeableContainer;
	private LinearLayout contentContainer;
	private boolean expanded;
	
	public ExpandCloseableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.expanded = false;
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflated without attaching so it can be inserted at index 0, ahead of any children
		// declared for this view in XML.
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.view_closeable, this, false);
		this.closeableContainer = (LinearLayout) this.rootView.findViewById(R.id.closeableView);
		this.expandArrow = (ImageView) this.rootView.findViewById(R.id.expandArrow);
		this.expandArrow.setOnClickListener(this);
		this.contentContainer = (LinearLayout) this.rootView.findViewById(R.id.container);
		this.addView(this.rootView, 0);
	}
	
	public void toggleExpanded() {
		int v;
		// Visibility comes from the state before the flip: when collapsed (false) the content is
		// shown, and when expanded it is hidden.
		if (this.expanded) {
			v = View.GONE;
		}else{
			v = View.VISIBLE;
		}
		if (this.contentContainer!=null){
			this.contentContainer.setVisibility(v);
		}
		if (this.expandArrow.getVisibility()==View.VISIBLE) {
			this.expandArrow.setVisibility(View.GONE);
		}
		this.expanded = !this.expanded;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.expandArrow:
				this.toggleExpanded();
				break;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Must run after construction, since it clears both containers found in initViews; items from
	 * an earlier call are dropped each time.
	 */
	public void setCloseableData(BannerGroup data) {
		closeableContainer.removeAllViews();
		contentContainer.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View itemView;
		int i = 0;
		for (final BannerItem item : data.items) {
			itemView = inflater.inflate(R.layout.item_closeable, null);
			final View fItemView = itemView;
			ImageView view = (ImageView)itemView.findViewById(R.id.close);
			TextView title = (TextView)itemView.findViewById(R.id.title);
			TextView desc = (TextView)itemView.findViewById(R.id.desc);
			
			// The close icon hides only its own row; the row stays in its container.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fItemView.setVisibility(View.GONE);
				}
			});
			
			title.setText(item.title);
			desc.setText(item.content);
			
			desc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!item.linkUrl.isEmpty()) {
						Analytics.logLinkEvent(item.linkUrl, item.bannerId, 2000, new String[]{item.trackingCode});
					}
					if (!item.linkUrl.isEmpty()) {
						// linkType "1" opens in a web view and "11" in the browser; any other
						// value passes an empty type to the deep-link handler.
						String linkType = "";
						if (item.linkType.equals("1")) {
							linkType = "webView";
						}
						else if (item.linkType.equals("11")) {
							linkType = "browser";
						}
						AppHelper.handleDeepLink(context, item.linkUrl, linkType);
					}
				}
			});
			
			// Example: three items put item one in the top container and items two and three in
			// the collapsible one, with the arrow shown; a single item leaves the arrow as it was.
			if (i==0){
				closeableContainer.addView(itemView);
			}
			else{
				expandArrow.setVisibility(View.VISIBLE);
				contentContainer.addView(itemView);
			}
			i = i+1;
		}
		
		// Reapplies the stored flag so new data keeps the current expanded or collapsed look.
		if (expanded) {
			contentContainer.setVisibility(View.VISIBLE);
		}
		else{
			contentContainer.setVisibility(View.GONE);
		}
	}
	
}
