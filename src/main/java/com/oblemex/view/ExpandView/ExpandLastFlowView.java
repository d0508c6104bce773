/*
 * Shows unbilled usage items in a RecyclerView that switches between a short and a long detail
 * list. setUnbillData stores both lists along with the notice text, promotion texts and
 * thresholds, then calls refreshList. Each tap on the arrow or its button flips the expanded flag,
 * rebuilds the adapter through refreshList and rotates the arrow. When expanded inside
 * MainActivity, showPromo may reveal a promotion panel by chance, and the expanded refresh logs an
 * analytics event carrying the resulting rtState; the host context must be a BaseActivity for
 * these casts.
 */
package com.oblemex.view.ExpandView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Analytics;
import app.util.AppHelper;
import app.util.AppSession;

import com.oblemex.activity.main.ApplyServiceActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.MyGridLayoutManager;

import api.DataPlanInfo;
import api.DetailItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandLastFlowView extends LinearLayout implements
		View.OnClickListener {

	private Context context;

	private View expandArrowBtn, noticeView;
	private ImageView expandArrow;

	private RecyclerView flowList;
	private TextView timeIntervalView;

	private boolean expanded = false;

	/**
	 * Set only by setUnbillData; refreshList reads them, so setUnbillData must run before the
	 * first toggle.
	 */
	private List flowsCollapsed, flowsExpanded;

	private String noticeText = "";

	private LinearLayout promoView;
	private TextView promoTitleView, promoBodyView, promoButton;

	private String promoTitle = "";
	private String promoBody = "";
	private String promoDetail = "";
	private String promoNote = "";
	
	private int[] arrowIcons = new int[] { R.drawable.ic_arrow_up,
			R.drawable.ic_arrow_down };
	private int[] usageIcons = new int[] { R.drawable.icon_usage_net_infinite,
			R.drawable.icon_usage_net, R.drawable.icon_usage_net_4g,
			R.drawable.icon_usage_net_5g, R.drawable.icon_usage_hotpot,
			R.drawable.icon_usage_mobile, R.drawable.icon_usage_mobile_in,
			R.drawable.icon_usage_mobile_out, R.drawable.icon_usage_tel,
			R.drawable.icon_usage_net_runout,
			R.drawable.icon_usage_hotpot_limited,
			R.drawable.icon_usage_mobile_in_full,R.drawable.icon_usage_money };

	/**
	 * Becomes "RT" when the promotion is shown and "NON" when the session renewal info is not RT;
	 * it is sent as a label when the expanded list is logged.
	 */
	private String rtState = "NON";
	private List rtThresholds = new ArrayList();
	private List rtThresholdsAlt = new ArrayList();

	private List extraList = new ArrayList();

	public ExpandLastFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_expand_last_flow, this, false);
		timeIntervalView = (TextView) view.findViewById(R.id.time_interval);
		expandArrowBtn = view.findViewById(R.id.expandArrowBtn);
		expandArrow = (ImageView) view.findViewById(R.id.expandArrow);
		flowList = (RecyclerView) view.findViewById(R.id.last_flow);
		noticeView = view.findViewById(R.id.notice);

		promoView = (LinearLayout) view.findViewById(R.id.unbillPromo);
		promoTitleView = (TextView) view.findViewById(R.id.unbillPromoTitle);
		promoBodyView = (TextView) view.findViewById(R.id.unbillPromoBody);
		promoButton = (TextView) view.findViewById(R.id.unbillPromoBtn);

		expandArrowBtn.setOnClickListener(this);
		expandArrow.setOnClickListener(this);

		noticeView.setOnClickListener(this);
		promoButton.setOnClickListener(this);

		expanded = false;
		addView(view);
		rotateArrow(expanded);
	}

	private void showPromo() {
		// Hidden first, so every expanded refresh decides the panel afresh.
		promoView.setVisibility(View.GONE);

		double getRate = Math.random();
		// Math.random() is in [0, 1), so after the +1 intRate is 1 to 100. With a first threshold
		// of 30, values 1 to 30 show the panel, about a 30 percent chance.
		int intRate = (int) (getRate * 100);
		intRate = intRate + 1;

		try {
			// Null renewal info counts as not RT.
			boolean isRt = AppSession.renewInfo != null && AppSession.renewInfo.isRT.equals("Y");
			if (isRt) {
				if (intRate > (Integer) rtThresholds.get(0)) {
					// 不需要顯示
					return;
				}
				promoView.setVisibility(View.VISIBLE);
				promoTitleView.setText(promoTitle);
				promoBodyView.setText(promoBody);
				promoButton.setVisibility(View.VISIBLE);
				rtState = "RT";
			} else {
				if (!isRt) {
					rtState = "NON";
					return;
				}
				if (intRate > (Integer) rtThresholdsAlt.get(0)) {
					// 不需要顯示
					return;
				}
				promoView.setVisibility(View.VISIBLE);
				promoTitleView.setText(promoTitle);
				promoBodyView.setText(promoBody);
				promoButton.setVisibility(View.VISIBLE);
				rtState = "RT";
			}
		} catch (Exception ex) {

		}
	}

	// 1 -- arrow 展開時旋轉
	private void rotateArrow(Boolean down) {
		// Rotates to 180 degrees when expanded and back to 0 when collapsed; the 1 ms duration
		// makes the turn effectively immediate.
		ObjectAnimator rotation = ObjectAnimator.ofFloat(expandArrow,
				"rotation", new float[] { (down ? 180f : 0f) });
		rotation.setDuration(1); // time in ms
		rotation.start();
	}

	public void refreshList() {
		// A fresh layout manager and adapter are set on every call, so the list fully rebinds
		// after each toggle or data change.
		LinearLayoutManager layoutManager = new MyGridLayoutManager(context,
				2, false);
		
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		flowList.setLayoutManager(layoutManager);
		
		if (expanded) {
			flowList.setAdapter(new LastFlowAdapter(flowsExpanded));
			if (context instanceof MainActivity) {
				showPromo();
			}

			Analytics.logEventWithLabels(
					((BaseActivity) context).currentPageId,
					"AA_UNBILL",
					new String[] { "", rtState });

		} else {
			flowList.setAdapter(new LastFlowAdapter(flowsCollapsed));
			// Collapsing always hides the promotion.
			promoView.setVisibility(View.GONE);
		}
	}

	public void toggleExpanded() {
		expanded = !expanded;

		refreshList();

		rotateArrow(expanded);

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == expandArrowBtn.getId() || id == expandArrow.getId()) {
			toggleExpanded();
		} else if (id == noticeView.getId()) {
			// The dialog shows the HTML notice text from the last setUnbillData call.
			Analytics.logEvent(((BaseActivity) context).currentPageId
					, "AA_UNBILL_INFO");
			AppHelper.showHtmlDialog(context,
					"\u6ce8\u610f\u4e8b\u9805", noticeText);
		} else if (id == promoButton.getId()) {
			Analytics.logEventWithLabels(((BaseActivity) context).currentPageId,
					"AA_AD_RT", new String[] { "UNBILL" });
			// Opens ApplyServiceActivity with intentAction "rt".
			Intent intent = new Intent(context, ApplyServiceActivity.class);
			intent.putExtra("intentAction",
					"rt");
			context.startActivity(intent);
		}
	}

	public void setUnbillData(DataPlanInfo unbillData) {
		// Short details feed the collapsed list and long details the expanded one.
		this.flowsCollapsed = unbillData.shortDetails;
		this.flowsExpanded = unbillData.longDetails;
		this.noticeText = unbillData.notice;

		this.timeIntervalView.setText(unbillData.billingCycleText);

		this.promoTitle = unbillData.rtTitle;
		this.promoBody = unbillData.rtBody;
		this.promoDetail = unbillData.vasTitle;
		this.promoNote = unbillData.vasBody;
		// When the session is RT, showPromo compares against the first entry of rtThresholds,
		// which comes from rtYvasYRates.
		this.rtThresholds = unbillData.rtYvasYRates;
		this.rtThresholdsAlt = unbillData.rtYvasNRates;
		this.extraList = unbillData.rtNvasYRates;

		refreshList();
	}

	private class LastFlowAdapter extends RecyclerView.Adapter {

		private List items;

		LastFlowAdapter(List items) {
			this.items = items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((LastFlowViewHolder) holder, position);
		}

		@Override
		public ExpandLastFlowView.LastFlowAdapter.LastFlowViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_last_flow, null);
			return new LastFlowViewHolder(view);
		}

		public void bindItem(ExpandLastFlowView.LastFlowAdapter.LastFlowViewHolder holder, int position) {
			// Items are cast to DetailItem, so both detail lists must hold only that type.
			final DetailItem item = (DetailItem) items.get(position);
			holder.titleView.setText(item.text);
			holder.descView.setText(item.desc);

			// A leading space separates the unit from the value.
			holder.unitView.setText(" " + item.unit);
			holder.valueView.setText(item.value);

			// Holders are reused, so the else branch must hide the button and drop its listener,
			// or a recycled row would keep an earlier item's button.
			if (!item.buttonText.isEmpty()) {
				holder.btnContainer.setVisibility(View.VISIBLE);
				holder.btnContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.logEvent(
								((BaseActivity) context).currentPageId,
								"AA_EXTRA_BUY");
						// Opens the item's buttonUrl in the browser after logging the tap.
						AppHelper.openUrlInBrowser(context, item.buttonUrl);
					}
				});
			} else {
				holder.btnContainer.setVisibility(View.GONE);
				holder.btnContainer.setOnClickListener(null);
			}
		}

		public class LastFlowViewHolder extends RecyclerView.ViewHolder {

			TextView valueView, unitView, titleView, descView, btnTextView;
			FrameLayout btnContainer;

			public LastFlowViewHolder(View itemView) {
				super(itemView);

				valueView = (TextView) itemView
						.findViewById(R.id.lastflow_value);
				unitView = (TextView) itemView.findViewById(R.id.lastflow_unit);
				titleView = (TextView) itemView.findViewById(R.id.lastflow_text);
				descView = (TextView) itemView.findViewById(R.id.lastflow_desc);
				btnTextView = (TextView) itemView
						.findViewById(R.id.lastflow_btn_text);
				btnContainer = (FrameLayout) itemView
						.findViewById(R.id.lastflow_btn);
			}
		}
	}

}
