/*
 * A horizontal row of equal-width text tabs that can mirror a ViewPager. addTab appends a tab and
 * restyles the previous last tab so the row keeps its end-shaped backgrounds. bindViewPager
 * rebuilds the tabs from the pager's page titles, makes each tab switch pages and updates the
 * selection as pages change. The selected index is kept in this view's tag and shown by disabling
 * the selected tab; with fixed selection enabled, the stored fixed index wins over the pager's
 * position.
 */
package com.oblemex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppHelper;

import com.oblemex.tstarcs.R;

import java.util.ArrayList;
import java.util.List;

public class TstarTabView extends LinearLayout {

	private ViewPager pager;
	private List tabs;
	private Drawable normalDrawable, leftDrawable, rightDrawable;
	private boolean fixedSelectEnabled = false;
	private int fixedSelected = 0;
	/**
	 * Applied as this view's own background by setSideColor during init.
	 */
	private int sideColor = R.drawable.bg_btn_tstar_purple_oval_pressed;

	private Context context;

	public TstarTabView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		int defStyleAttr = 0;
		int defStyleRes = 0;

		init(attrs, defStyleAttr, defStyleRes);
	}

	private void addPagerTab(String text, final ViewPager pager) {
		this.addTab(text, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tab's index among the children equals its page index, since bindViewPager adds
				// only these tabs, in page order.
				int tag = TstarTabView.this.indexOfChild(v);
				pager.setCurrentItem(tag);
			}

		});
	}

	private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		tabs = new ArrayList();

		// Tag 0 marks tab 0 as the starting selection that setSelected re-enables first.
		setTag(Integer.valueOf(0));

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		layoutParams.width = LayoutParams.MATCH_PARENT;
		setLayoutParams(layoutParams);

		int padding = AppHelper.dpToPx(context, 0.5f);

		setPadding(padding, padding, padding, padding);
		setOrientation(LinearLayout.HORIZONTAL);

		applySideColor(attrs, defStyleAttr, defStyleRes);

	}

	private void applySideColor(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		setSideColor(sideColor);

		refreshDrawables();
	}

	private void setTabBackground(View v, Drawable d) {
		v.setBackground(d);
	}

	public TstarTabView addTab(String text, OnClickListener listener) {
		TextView view = new TextView(context);

		LinearLayout.LayoutParams layoutParams;
		// Zero width with weight 1 splits the row equally between the tabs.
		layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);

		layoutParams.weight = 1;

		int margin = AppHelper.dpToPx(context, 0.5f);
		layoutParams.setMargins(margin, margin, margin, margin);

		view.setLayoutParams(layoutParams);

		int verticalSpace = AppHelper.dpToPx(context, 5);
		view.setPadding(0, verticalSpace, 0, verticalSpace);
		view.setGravity(Gravity.CENTER);

		Drawable backgroundDrawable;

		// The first tab gets the middle background. Each later tab gets the right background, and
		// the tab that was last is restyled: to the left background if it is the first tab,
		// otherwise to the middle one. Example: three tabs end as left, middle, right.
		if (tabs.size() == 0) {
			backgroundDrawable = normalDrawable;
		} else {
			backgroundDrawable = rightDrawable;

			View lastChild;
			Drawable lastBackgroundDrawable;
			if (tabs.size() == 1) {
				lastChild = (View)tabs.get(0);
				lastBackgroundDrawable = leftDrawable;
			} else {
				lastChild = (View)tabs.get(tabs.size() - 1);
				lastBackgroundDrawable = normalDrawable;
			}
			// A new instance from the constant state lets the restyled tab own its drawable rather
			// than share one instance with another view.
			setTabBackground(lastChild, lastBackgroundDrawable.getConstantState().newDrawable());
		}

		setTabBackground(view, backgroundDrawable);

		ColorStateList colorStateList;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			colorStateList = getResources().getColorStateList(R.color.text_color_mybill_tab, null);
		} else {
			colorStateList = getResources().getColorStateList(R.color.text_color_mybill_tab);
		}
		view.setTextColor(colorStateList);

		float textSize = getResources().getDimension(R.dimen.middleTextSize);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		view.setText(text);
		view.setOnClickListener(listener);

		tabs.add(view);

		addView(view);

		return this;
	}

	public void bindViewPager(ViewPager pager) {
		this.pager = pager;
		// Drops the old tabs and resets the selection tag before rebuilding.
		this.removeAllViews();
		tabs.clear();

		this.setTag(Integer.valueOf(0));

		PagerAdapter adapter = pager.getAdapter();

		if (adapter == null || !(adapter instanceof PagerAdapter)) {
			return;
		}

		PagerAdapter fragmentAdapter = adapter;

		int count = fragmentAdapter.getCount();

		for (int i = 0; i < count; i++) {
			// Each page must return a title; a null title throws here.
			String title = fragmentAdapter.getPageTitle(i).toString();
			addPagerTab(title, pager);
		}

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float ratio, int distance) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageSelected(int position) {
				// In fixed mode every page change reselects the fixed tab.
				if (fixedSelectEnabled) {
					position = fixedSelected;
				}

				TstarTabView.this.setSelected(position);
			}
		});

		// setup default selected ui
		if (count > 0) {
			setSelected(fixedSelectEnabled ? fixedSelected : pager.getCurrentItem());
		}
	}

	public void refreshDrawables() {
		// Reloads the three backgrounds and reapplies them by position: first gets left, last gets
		// right, others get middle; a single tab gets the left one.
		normalDrawable = getResources().getDrawable(R.drawable.bg_mybill_tab_selector, null);
		leftDrawable = getResources().getDrawable(R.drawable.bg_mybill_tab_left_selector, null);
		rightDrawable = getResources().getDrawable(R.drawable.bg_mybill_tab_right_selector, null);

		int tabCount = tabs.size();

		if (tabCount > 0) {
			Drawable backgroundDrawable;
			for (int i = 0;i < tabCount;i++) {
				if (i == 0) {
					backgroundDrawable = leftDrawable;
				} else if (i == tabCount - 1) {
					backgroundDrawable = rightDrawable;
				} else {
					backgroundDrawable = normalDrawable;
				}
				View view = (View)tabs.get(i);
				setTabBackground(view, backgroundDrawable.getConstantState().newDrawable());
			}
		}
	}

	public void setFixedSelectEnabled(boolean enable) {
		fixedSelectEnabled = enable;
		if (enable) {
			setSelected(fixedSelected);
		}
	}

	public void setFixedSelected(int tag) {
		fixedSelected = tag;
		setSelected(tag);
	}

	public void setSelected(int tag) {
		try {
			// Enables the old tab before disabling the new one. An out-of-range tag gives a null
			// child; the exception is swallowed and the tag keeps its old value.
			getChildAt((Integer)getTag()).setEnabled(true);
			getChildAt(tag).setEnabled(false);
			setTag(Integer.valueOf(tag));
		} catch (Exception e) {

		}
	}

	public void setSideColor(int resId) {
		sideColor = resId;
		setBackgroundResource(resId);
	}

}
