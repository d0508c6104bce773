/*
 * Shows one value-added service group read from the static svcInfo, which must be set before this
 * screen starts; if it is null, no banner, titles or plans are bound. Each plan becomes an
 * inflated row whose checkbox acts as a single-choice radio, tracked in selectedItem. The footer
 * button opens OnlineApplyDialog for the selected plan when the user is logged in, or sends anyone
 * else to the sign-up screen. A 5153 result, from requestSvcStatus, closes the dialog and leaves
 * this screen.
 */
package com.oblemex.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.OnlineApplyDialog;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import api.ApiClient;
import api.ServiceGroup;
import api.ServiceItem;
import api.VasAppliedResponse;

import com.oblemex.activity.bill.mybill.AddValueService;
import com.oblemex.tstarcs.R;
import com.oblemex.view.SlideBannerView;

import java.util.List;

import net.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SvcActivity extends BaseActivity {

  private LinearLayout itemContainer = null;
  private ImageView backButton = null;
  private TextView titleText = null;
  private TextView listTitle = null;
  private LinearLayout appliedNoticeArea = null;
  private TextView appliedNotice = null;
  private LinearLayout noticeButton = null;
  private LinearLayout footerOnlineApply = null;

  private TextView nonTsNotice = null;
  private TextView onlineApplyButton = null;
  private SlideBannerView banner = null;
  /**
   * Shared static input read by bindSvcList and the click handlers; the notice and apply clicks
   * use it without a null check.
   */
  public static ServiceGroup svcInfo = null;
  /**
   * The plan the apply button acts on. It is set by a pre-checked plan during binding or by a row
   * tap, and stays null otherwise, in which case the logged-in apply click does nothing.
   */
  private ServiceItem selectedItem = null;
  /**
   * Kept so a 5153 result can dismiss the dialog if it is still showing.
   */
  private OnlineApplyDialog applyDialog = null;

  public SvcActivity() {
    currentPageId = "AP_VAS_APPLY";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTransparentStatusBar();

    setContentView(R.layout.activity_svc);

    // Called only after setContentView, because every view lookup in onLayoutReady needs the
    // inflated layout.
    this.onLayoutReady();
  }

  @Override
  public void onLayoutReady() {

    banner = (SlideBannerView) findViewById(R.id.svcBanner);
    backButton = (ImageView) findViewById(R.id.backButton);
    backButton.setOnClickListener(this);
    titleText = (TextView) findViewById(R.id.myTstarSvcTitle);
    listTitle = (TextView) findViewById(R.id.myTstarSvcListTitle);
    appliedNoticeArea = (LinearLayout) findViewById(R.id.appliedNoticeArea);
    appliedNoticeArea.setOnClickListener(this);
    appliedNotice = (TextView) findViewById(R.id.appliedNotice);
    noticeButton = (LinearLayout) findViewById(R.id.noticeButton);
    noticeButton.setOnClickListener(this);
    footerOnlineApply = (LinearLayout) findViewById(R.id.footerOnlineApply);
    nonTsNotice = (TextView) findViewById(R.id.nonTsNotice);
    onlineApplyButton = (TextView) findViewById(R.id.onlineApplyButton);
    onlineApplyButton.setOnClickListener(this);
    itemContainer = (LinearLayout) findViewById(R.id.myTstarSvcList);

    bindSvcList(svcInfo);

    // For anyone not logged in, once AppHelper.vasApplied is loaded, the apply button and notice
    // take its non-member texts.
    if (!AppSession.isLoggedIn() && AppHelper.vasApplied != null) {
      onlineApplyButton.setText(AppHelper.vasApplied.nonTsButton);
      nonTsNotice.setText(AppHelper.vasApplied.nonTsNotice);
      nonTsNotice.setVisibility(View.VISIBLE);
    }
  }

  private void bindSvcList(ServiceGroup svcInfo) {
    if (svcInfo == null) {
      return;
    }

    List bannerInfo = svcInfo.bannerList;
    List<ServiceItem> svcList = svcInfo.svcList;

    // The banner is hidden when its list is missing or empty.
    if (bannerInfo != null && bannerInfo.size() > 0) {
      banner.setVisibility(View.VISIBLE);
      banner.setBanner(bannerInfo);
    } else {
      banner.setVisibility(View.GONE);
    }

    titleText.setText(svcInfo.groupName);
    listTitle.setText(svcInfo.groupName + " 優惠方案");

    // Rows are cleared first so child index i matches svcList index i, which selectItem relies on.
    itemContainer.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(this);

    // 產生列表
    if (svcList.size() > 0) {
      for (int i = 0; i < svcList.size(); i++) {
        final ServiceItem item = svcList.get(i);
        final int position = i;

        View row = inflater.inflate(R.layout.item_svc, null);
        LinearLayout radioArea = (LinearLayout) row.findViewById(R.id.radioArea);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkButton);
        TextView checkBoxText = (TextView) row.findViewById(R.id.checkBoxText);
        TextView applyDesc = (TextView) row.findViewById(R.id.applyDesc);
        WebView price = (WebView) row.findViewById(R.id.price);
        WebView desc = (WebView) row.findViewById(R.id.desc);
        LinearLayout statusDescArea = (LinearLayout) row.findViewById(R.id.statusDescArea);
        TextView statusDesc = (TextView) row.findViewById(R.id.statusDesc);

        radioArea.setOnClickListener(
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                // Taps on a disabled or hidden plan are ignored, leaving the selection unchanged.
                if (item.buttonDisable || !item.buttonVisible) {
                  return;
                }

                selectedItem = item;
                // selectItem unchecks every other row, giving single choice with plain checkboxes.
                selectItem(position);

                if (AppSession.isLoggedIn()) {
                  onlineApplyButton.setText("線上申辦 (" + item.svcName + ")");
                }
              }

            });

        // Pre-checked plans become the selection. If several are checked, the last one becomes
        // selectedItem, though all their boxes stay checked.
        checkBox.setChecked(item.buttonChecked);
        if (item.buttonChecked) {
          if (AppSession.isLoggedIn()) {
            onlineApplyButton.setText("線上申辦 (" + item.svcName + ")");
          }
          selectedItem = item;
        }
        // INVISIBLE rather than GONE keeps the checkbox's space in the row.
        checkBox.setVisibility(item.buttonVisible ? View.VISIBLE : View.INVISIBLE);
        checkBox.setEnabled(!item.buttonDisable);

        checkBoxText.setText(item.svcName);

        // The Html.fromHtml overload with a mode flag exists from API 24 (N); older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          applyDesc.setText(Html.fromHtml(item.applyDesc, Html.FROM_HTML_MODE_COMPACT));
        } else {
          applyDesc.setText(Html.fromHtml(item.applyDesc));
        }

        // Current and original price are joined with spaces into one HTML string. The inline style
        // zeroes body margin and padding so the text sits flush in the row.
        String priceHtml = ("<html><head>"
            + "<style type=\"text/css\">body{margin: 0; padding: 0;}</style>"
            + "</head>"
            + item.priceText
            + "   "
            + item.oriPriceText);
        price.loadDataWithBaseURL(null, priceHtml, "text/html", "utf-8", null);
        price.setScrollContainer(false);
        // A transparent background lets the row's own background show through the WebView.
        price.setBackgroundColor(Color.TRANSPARENT);

        String descHtml = item.feature;
        desc.loadDataWithBaseURL(null, descHtml, "text/html", "utf-8", null);
        desc.setScrollContainer(false);
        desc.setBackgroundColor(Color.TRANSPARENT);

        // statusDesc must be non-null; an empty value hides its area.
        if (!item.statusDesc.isEmpty()) {
          statusDescArea.setVisibility(View.VISIBLE);
          statusDesc.setText(item.statusDesc);
        } else {
          statusDescArea.setVisibility(View.GONE);
        }

        itemContainer.addView(row);
      }
    }

    // A non-empty applied notice replaces the apply footer with a tappable notice leading to the
    // user's services. Otherwise the footer is shown and the notice hidden.
    if (!svcInfo.svcAppliedNotice.isEmpty()) {
      appliedNoticeArea.setVisibility(View.VISIBLE);
      appliedNotice.setText(svcInfo.svcAppliedNotice);
      footerOnlineApply.setVisibility(View.GONE);

    } else {
      appliedNoticeArea.setVisibility(View.GONE);
      footerOnlineApply.setVisibility(View.VISIBLE);
    }
  }

  private void selectItem(int selPosition) {
    // Walks every row and checks only the one at selPosition; a position past the last row leaves
    // all rows unchecked.
    for (int i = 0; i < itemContainer.getChildCount(); i++) {
      View row = itemContainer.getChildAt(i);
      CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkButton);

      if (selPosition == i) {
        checkBox.setChecked(true);
      } else {
        checkBox.setChecked(false);
      }
    }
  }

  @Override
  public void onResult(int reqId, HttpResult result) {
    super.onResult(reqId, result);

    // Dismissed for every result id, before the switch.
    dismissProgressDialog();

    switch (reqId) {
      case 5153:
        VasAppliedResponse vasAppliedResponse = new VasAppliedResponse();
        vasAppliedResponse.parse(result.body);

        if (applyDialog != null && applyDialog.isShowing()) {
          applyDialog.dismiss();
        }

        // With more than one activity on BaseActivity's stack, finishing returns to the previous
        // screen. As the only activity, this screen starts MainActivity and finishes every
        // activity, itself included.
        if (BaseActivity.activityStack.size() > 1) {
          finish();
        } else {
          Intent intent = new Intent(this, MainActivity.class);
          startActivity(intent);
          finishAllActivities();
        }
        break;
    }
  }

  // request for myTStar svc list
  public void requestSvcStatus() {
    showProgressDialog("讀取資訊中...");
    JSONObject postData = new JSONObject();
    JSONObject jsonData = new JSONObject();

    try {
      // Logged-in users send their number, contract, U25 as Y or N, and the VIP fields; guests
      // send only their number; anyone else sends only osType. The payload is then encrypted into
      // the data field.
      postData.put("osType", "2");
      if (AppSession.isLoggedIn()) {
        postData.put("msisdn", AppSession.msisdn);
        postData.put("contractId", AppSession.contractId);
        postData.put("isU25", AppSession.isU25 ? "Y" : "N");
        postData.put("vipDegree", AppSession.vipDegree);
        postData.put("vipReward", AppSession.vipReward);
      } else if (AppSession.isGuestLogin()) {
        postData.put("msisdn", AppSession.msisdn);
      }

      String aesEncrypt = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
      jsonData.put("moduleName", "app");
      jsonData.put("data", aesEncrypt);

    } catch (JSONException ignore) {
    }

    ApiClient.sendRequest(5153, this, ApiUrls.getOttSvc6Url(), "POST", jsonData, null);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    Intent intent = null;

    if (id == onlineApplyButton.getId()) {
      // 線上申辦
      if (AppSession.isLoggedIn()) {
        // Without a selected plan the click does nothing.
        if (selectedItem == null) {
          return;
        }
        // The event name joins the group and plan id; for example, group G and plan 12 give
        // AA_VAS_APPLY_G_12.
        Analytics.track(currentPageId, "AA_VAS_APPLY_" + svcInfo.group + "_" + selectedItem.svcId);

        applyDialog = new OnlineApplyDialog(this);
        applyDialog.setPlan(selectedItem, this);
        applyDialog.show();

      } else {
        // 進行入會流程
        Analytics.track(currentPageId, "AA_VAS_GUEST2EC");
        // Unlike the logged-in path, the guest path leaves this screen: all activities are
        // finished before the sign-up screen starts.
        finishAllActivities();
        intent = new Intent(this, ApplyServiceActivity.class);
        startActivity(intent);
      }

    } else if (id == noticeButton.getId()) {
      // 注意事項
      Analytics.track(currentPageId, "AA_VAS_NOTICE_" + svcInfo.group);
      // Shows the group's notice page from svcInfo.noticeUrl in a web dialog.
      showWebDialog("注意事項", "我知道了", svcInfo.noticeUrl, null);
    } else if (id == backButton.getId()) {
      this.onBackPressed();
    } else if (id == appliedNoticeArea.getId()) {
      // 我的加值服務
      Analytics.track(currentPageId, "AA_VAS_MYVAS");
      intent = new Intent(SvcActivity.this, AddValueService.class);
      startActivity(intent);
    }

  }
}
