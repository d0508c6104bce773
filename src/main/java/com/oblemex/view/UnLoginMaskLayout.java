/*
 * A FrameLayout that overlays its content with a mask offering login and number-application
 * buttons. The constructor reads a visibility attribute before the mask exists, so showMask and
 * hideMask only set pending flags at that point, and onLayout applies them; later calls act on the
 * mask directly. onLayout also brings the mask to the front and binds its buttons once. Button
 * taps log an event under a page label chosen from the host activity, then open either the login
 * screen or a web page.
 */
package com.oblemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;

import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.customerservice.messagecenter.MessageCenterActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;

import ui.attrs.StyleableAttrIds;

public class UnLoginMaskLayout extends FrameLayout implements View.OnClickListener {

	private int loginToPage = 0;
	private String trackingPage = "";
	private String intentAction = "";

	private LinearLayout maskView;
	/**
	 * hidePending and showPending hold a requested state until the mask exists; listenersBound
	 * makes the first-layout setup run once.
	 */
	private boolean hidePending = false, showPending = false, listenersBound = false;

	public UnLoginMaskLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(attrs, 0, 0);

		setupMask();
	}

	private void setupMask() {
		maskView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_unlogin_mask, this, false);

		addView(maskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		if (getContext() instanceof Activity) {
			Activity activity = (Activity)getContext();

			// MainActivity and any other host keep the empty label.
			if (activity instanceof MyPackageActivity) {
				trackingPage = "AP_MY";
			} else if (activity instanceof MainActivity) {
				// the main page keeps the default tracking page
			} else if (activity instanceof MyBillActivity) {
				trackingPage = "AP_BILL";
			} else if (activity instanceof MessageCenterActivity) {
				trackingPage = "AP_MESSAGE";
			}
		}
	}

	private void applyAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		if (attrs == null) {
			return;
		}
		
		TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrIds.unLoginMaskLayout, defStyleAttr, defStyleRes);
		// Reads the first attribute of the styleable set; false or missing hides the mask.
		boolean visible = array.getBoolean(0, false);

		if (visible) {
			showMask();
		} else {
			hideMask();
		}
	}

	private void openLoginPage() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The login screen receives loginToPage as "page", which is 0 unless setLoginToPage was
		// called.
		intent.putExtra("page", loginToPage);
		if (!intentAction.isEmpty()) {
			intent.putExtra("intentAction", intentAction);
		}
		intent.setClass(getContext(), LoginCheckMsisdnActivity.class);
		getContext().startActivity(intent);
	}

	public void hideMask() {
		if (maskView == null) {
			showPending = false;
			hidePending = true;
		} else {
			// When the mask is the only child there is no content to show, so the whole layout is
			// hidden or shown along with it.
			if (getChildCount() == 1) {
				setVisibility(View.GONE);
			}
			maskView.setVisibility(View.GONE);

			showPending = false;
			hidePending = false;
		}
	}

	public void showMask() {
		if (maskView == null) {
			showPending = true;
		} else {
			if (getChildCount() == 1) {
				setVisibility(View.VISIBLE);
			}
			maskView.setVisibility(View.VISIBLE);

			showPending = false;
		}

		// Any show request cancels a pending hide.
		hidePending = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unBillMaskLoginBtn:
			Analytics.logEvent(trackingPage, "AA_MASK_LOGIN");

			openLoginPage();
			break;
		case R.id.unBillMaskApplyMsisdn:
			Analytics.logEvent(trackingPage, "AA_EC_APPLY");

			AppHelper.openUrlInBrowser(getContext(), ApiUrls.getApplyMsisdnUrl(getContext()));
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (!listenersBound) {
			// Children inflated from XML are added after the constructor, so the mask is brought
			// to the front on first layout to draw above them.
			bringChildToFront(maskView);

			View loginBtn = findViewById(R.id.unBillMaskLoginBtn);
			loginBtn.setOnClickListener(this);
			
			View applyMsisdn = findViewById(R.id.unBillMaskApplyMsisdn);
			applyMsisdn.setOnClickListener(this);
			
			listenersBound = true;
		}

		// The pending flags are not cleared here, so each layout reapplies the request until
		// showMask or hideMask is called again.
		if (hidePending) {
			boolean fromHidden = (getChildCount() == 1);
			if (fromHidden) {
				setVisibility(View.GONE);
			}

			maskView.setVisibility(View.GONE);
		} else if (showPending) {
			boolean fromHidden = (getChildCount() == 1);
			if (fromHidden) {
				setVisibility(View.VISIBLE);
			}

			maskView.setVisibility(View.VISIBLE);
		}
	}

	public void setLoginToPage(int page) {
		loginToPage = page;
	}

}
