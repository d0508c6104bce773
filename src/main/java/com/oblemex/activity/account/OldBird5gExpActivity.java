/*
 * Screen for an opt-in 5G trial. It shows the subscriber's number and plan, whether the device
 * supports 5G, and an offer panel whose button applies for or cancels the trial. Device data is
 * cached in AppHelper.deviceInfo and offer data in AppSession.oldBirdInfo; this class never
 * assigns either. onLayoutReady binds whichever is present and otherwise requests it, using
 * request 5176 for the device and 5179 for the offer. onResult routes each reply by request id,
 * and a successful apply (5177) or cancel (5178) reloads the offer through loadVipInfo.
 */
package com.oblemex.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.button.TstarButton;

import api.ApiClient;
import api.BaseResponse;
import api.DeviceParser;
import api.ErrorMessageParser;
import api.KeyValue;
import api.OldBirdInfo;
import api.SubscriptionResponse;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;

import net.HttpResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OldBird5gExpActivity extends BaseActivity {

  /**
   * All view references stay null until onLayoutReady runs, so the bind methods must not be called
   * before it.
   */
  private TextView msisdnView = null;
  private TextView projectNameView = null;
  private TextView deviceView = null;
  private ImageView deviceIconView = null;
  private TextView deviceWordingView = null;
  private TextView wordingView = null;
  private LinearLayout contentLayout = null;
  private LinearLayout contentList = null;
  private LinearLayout moreLayout = null;
  private LinearLayout tariff5gLayout = null;
  private LinearLayout phone5gPromoLayout = null;
  private LinearLayout signal5gLayout = null;
  private LinearLayout noticeLayout = null;
  private TstarButton applyButton = null;

  public OldBird5gExpActivity() {
    super();
    // Used as the page id for every analytics event logged here.
    currentPageId = "AP_OLD_BIRD";
  }

  /**
   * Inflates one key/value row into contentList. On the last row the divider is made INVISIBLE
   * rather than GONE, so it still takes up its space.
   */
  private void addContentItem(KeyValue obj, boolean showDivider) {
    LayoutInflater inflater = LayoutInflater.from(this);
    LinearLayout linearLayoutItem = (LinearLayout) inflater.inflate(R.layout.item_content, null, false);

    TextView contentText = (TextView) linearLayoutItem.findViewById(R.id.contentText);
    TextView contentDesc = (TextView) linearLayoutItem.findViewById(R.id.contentDesc);
    View contentDivider = (View) linearLayoutItem.findViewById(R.id.contentDivider);

    contentText.setText(obj.key);
    contentDesc.setText(obj.value);
    if (showDivider) {
      contentDivider.setVisibility(View.VISIBLE);
    } else {
      contentDivider.setVisibility(View.INVISIBLE);
    }

    contentList.addView(linearLayoutItem);
  }

  private void loadDeviceInfo() {
    showProgressDialog("讀取資訊中...");
    // All four request methods build the body the same way: header fields are encoded as JSON,
    // encrypted with AppHelper.aesEncrypt into the data field, and wrapped with moduleName.
    JSONObject header = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      header.put("osType", "2");
      header.put("msisdn", AppSession.msisdn);
      header.put("deviceModel", DeviceInfo.getDeviceModel());
      header.put("osVersion", DeviceInfo.getOsVersion());
      String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", header.toString());
      json.put("moduleName", "app");
      json.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The reply arrives in onResult under id 5176, where the progress dialog shown above is
    // dismissed.
    ApiClient.sendRequest(5176, this, ApiUrls.getCmsDevice5gUrl(), "POST", json, null);
  }

  /**
   * Sends the contract and VIP fields to fetch the offer. The reply is handled as 5179 and binds
   * the offer panel; this also runs again after an apply or cancel succeeds.
   */
  private void loadVipInfo() {
    showProgressDialog("讀取資訊中...");
    JSONObject header = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      header.put("osType", "2");
      header.put("msisdn", AppSession.msisdn);
      header.put("contractId", AppSession.contractId);
      header.put("companyId", AppSession.companyId);
      header.put("vipDegree", AppSession.vipDegree);
      header.put("vipReward", AppSession.vipReward);
      String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", header.toString());
      json.put("moduleName", "app");
      json.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    ApiClient.sendRequest(5179, this, ApiUrls.getOldbirdBaseUrl(), "POST", json, null);
  }

  /**
   * Reads durDays from AppSession.oldBirdInfo, so it must run only once the offer has loaded. It
   * is reached only from the apply dialog, which itself needs that offer.
   */
  private void sendApplyRequest() {
    showProgressDialog("讀取資訊中...");
    JSONObject header = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      header.put("osType", "2");
      header.put("msisdn", AppSession.msisdn);
      header.put("contractId", AppSession.contractId);
      header.put("durDays", AppSession.oldBirdInfo.durDays);
      String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", header.toString());
      json.put("moduleName", "app");
      json.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    ApiClient.sendRequest(5177, this, ApiUrls.getOldbirdApplyUrl(), "POST", json, null);
  }

  /**
   * Same as sendApplyRequest but without durDays. Its reply id 5178 shares its handling with 5177.
   */
  private void sendCancelRequest() {
    showProgressDialog("讀取資訊中...");
    JSONObject header = new JSONObject();
    JSONObject json = new JSONObject();
    try {
      header.put("osType", "2");
      header.put("msisdn", AppSession.msisdn);
      header.put("contractId", AppSession.contractId);
      String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", header.toString());
      json.put("moduleName", "app");
      json.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    ApiClient.sendRequest(5178, this, ApiUrls.getOldbirdCancelUrl(), "POST", json, null);
  }

  /**
   * Non-empty tips take over the screen. Confirming them starts MyPackageActivity and finishes
   * every activity, and the rest of the panel is never bound.
   */
  private void bindOfferInfo(OldBirdInfo info) {
    if (!info.tips.isEmpty()) {
      showConfirmDialog("", info.tips, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          startActivity(new Intent(OldBird5gExpActivity.this, MyPackageActivity.class));
          finishAllActivities();
        }
      });
    } else {
      // An empty buttonStatus hides the button. Otherwise its text comes from buttonText, and
      // onClick later chooses apply or cancel from buttonStatus.
      if (AppSession.oldBirdInfo.buttonStatus.isEmpty()) {
        applyButton.setVisibility(View.GONE);
      } else {
        applyButton.setVisibility(View.VISIBLE);
        applyButton.setText(AppSession.oldBirdInfo.buttonText);
      }
      if (AppSession.oldBirdInfo.wording.isEmpty()) {
        wordingView.setVisibility(View.GONE);
      } else {
        wordingView.setVisibility(View.VISIBLE);
        wordingView.setText(info.wording);
      }
      // Rows are rebuilt from scratch on each bind, so a reload after apply or cancel does not
      // duplicate them. For example, three entries get dividers after the first two only.
      if (info.contentList != null && info.contentList.size() >= 1) {
        contentList.removeAllViews();
        for (int i = 0; i < AppSession.oldBirdInfo.contentList.size(); i++) {
          KeyValue item = (KeyValue) AppSession.oldBirdInfo.contentList.get(i);
          boolean showDivider = i < AppSession.oldBirdInfo.contentList.size() - 1;
          addContentItem(item, showDivider);
        }
        contentLayout.setVisibility(View.VISIBLE);
      } else {
        contentLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Ignores a null or failed result. On success it reveals the panel of 5G links and picks the
   * support icon from deviceSupported, where only exactly "Y" counts as supported.
   */
  private void bindDeviceStatus(DeviceParser parser) {
    if (parser == null || !parser.isSuccess()) return;
    moreLayout.setVisibility(View.VISIBLE);
    if (parser.deviceSupported.equals("Y")) {
      deviceIconView.setImageResource(R.drawable.ic_device_support);
    } else {
      deviceIconView.setImageResource(R.drawable.ic_device_support_not);
    }
    deviceWordingView.setText(parser.wording);
    deviceView.setText(parser.deviceName);
  }

  @Override
  public void onResult(int apiId, HttpResult result) {
    // Every reply ends the progress dialog shown by the request methods. Ids not listed below
    // return without any alert.
    super.onResult(apiId, result);
    dismissProgressDialog();
    BaseResponse response;

    switch (apiId) {
      case 5176:
        DeviceParser deviceParser = new DeviceParser();
        deviceParser.parse(result.body);
        if (deviceParser.isSuccess()) {
          bindDeviceStatus(AppHelper.deviceInfo);
          return;
        }
        // A failed device reply falls through to the shared alert below, which shows the parser's
        // message.
        response = deviceParser;
        break;
      case 5179:
        SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
        subscriptionResponse.parse(result.body);
        if (subscriptionResponse.isSuccess()) {
          bindOfferInfo(AppSession.oldBirdInfo);
          return;
        }
        response = subscriptionResponse;
        break;
      // Apply and cancel share one handler. The server's resultMessage is shown, and once the user
      // acknowledges it the offer is reloaded so the button reflects the new state.
      case 5177:
      case 5178:
        ErrorMessageParser errorParser = new ErrorMessageParser();
        errorParser.parse(result.body);
        if (errorParser.isSuccess()) {
          showDialogWithPositiveText("", errorParser.resultMessage, "我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              loadVipInfo();
            }
          });
          return;
        }
        response = errorParser;
        break;
      default:
        return;
    }

    // Reached only by failures; every case that breaks out of the switch assigns response.
    showAlert("提醒", response.message);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.odlBird5G_tariff5g:
        Analytics.logEvent(currentPageId, "AA_5G_TARIFF");
        // Each link is skipped without a message when device info has not loaded or its URL is
        // empty.
        if (AppHelper.deviceInfo != null && !AppHelper.deviceInfo.tariff5gUrl.isEmpty()) {
          AppHelper.openUrlInBrowser(this, AppHelper.deviceInfo.tariff5gUrl);
        }
        break;
      case R.id.odlBird5G_phone5gPromo:
        Analytics.logEvent(currentPageId, "AA_5G_PHONE");
        if (AppHelper.deviceInfo != null && !AppHelper.deviceInfo.phone5gPromoUrl.isEmpty()) {
          AppHelper.openUrlInBrowser(this, AppHelper.deviceInfo.phone5gPromoUrl);
        }
        break;
      case R.id.odlBird5G_signal5g:
        Analytics.logEvent(currentPageId, "AA_5G_SIGNAL");
        if (AppHelper.deviceInfo != null && !AppHelper.deviceInfo.signal5gUrl.isEmpty()) {
          AppHelper.openUrlInBrowser(this, AppHelper.deviceInfo.signal5gUrl);
        }
        break;
      case R.id.odlBird5G_notice:
        Analytics.logEvent(currentPageId, "AA_OBIRD_NOTICE");
        if (AppSession.oldBirdInfo != null && !AppSession.oldBirdInfo.notice.isEmpty()) {
          showConfirmDialog("注意事項", AppSession.oldBirdInfo.notice, null);
        }
        break;
      case R.id.odlBird5G_apply:
        // The button is visible only after bindOfferInfo ran with a non-empty buttonStatus, so
        // oldBirdInfo is set here. The apply branch also reads AppHelper.deviceInfo.
        final OldBirdInfo info = AppSession.oldBirdInfo;
        String alertMessage = info.alertMessage;
        if (info.buttonStatus.equals("A")) {
          // apply
          Analytics.logEvent(currentPageId, "AA_OBIRD_APPLY");
          // A server-supplied alertMessage takes priority. Only when it is empty does the text
          // depend on 5G support, with an extra warning for unsupported devices.
          if (alertMessage.isEmpty()) {
            if (AppHelper.deviceInfo.deviceSupported.equals("Y")) {
              alertMessage = "申請送出後預計2小時內生效。\n\n請先確認你生活圈周遭是否有5G訊號，否則將無法體驗5G網路。";
            } else {
              alertMessage = "請注意，目前偵測你的手機不支援5G訊號，是否要送出申請?\n\n確認送出後預計2小時內生效。\n\n請先確認你生活圈周遭是否有5G訊號，否則將無法體驗5G網路。";
            }
          }

          // The request goes out only from the positive button; the negative button gets no
          // listener.
          showDialogWithButtonTexts("立即申請", alertMessage, "確認送出", "返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              sendApplyRequest();
            }
          }, null);
        } else if (AppSession.oldBirdInfo.buttonStatus.equals("C")) {
          // cancel
          Analytics.logEvent(currentPageId, "AA_OBIRD_CANCEL");
          // Cancel shows alertMessage as given, even when it is empty.
          showDialogWithButtonTexts("取消體驗", alertMessage, "確認取消體驗", "返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              sendCancelRequest();
            }
          }, null);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Logged-out users are sent to login with the old_bird_exp scheme, and the layout is not built
    // here.
    if (AppSession.isLoggedIn()) {
      onLayoutReady();
    } else {
      openLoginWithScheme("old_bird_exp");
    }
  }

  @Override
  public void onLayoutReady() {
    // Must come before the lookups below and before the bind calls, which touch these views.
    setContentLayout(R.layout.activity_old_bird5g_exp);

    msisdnView = (TextView) findViewById(R.id.odlBird5G_msisdn);
    projectNameView = (TextView) findViewById(R.id.odlBird5G_projectName);
    deviceView = (TextView) findViewById(R.id.odlBird5G_device);

    deviceIconView = (ImageView) findViewById(R.id.odlBird5G_deviceIcon);
    deviceWordingView = (TextView) findViewById(R.id.odlBird5G_deviceWording);
    wordingView = (TextView) findViewById(R.id.odlBird5G_wording);
    contentLayout = (LinearLayout) findViewById(R.id.odlBird5G_contentLayout);
    contentList = (LinearLayout) findViewById(R.id.odlBird5G_contentList);

    moreLayout = (LinearLayout) findViewById(R.id.odlBird5G_moreLayout);
    tariff5gLayout = (LinearLayout) findViewById(R.id.odlBird5G_tariff5g);
    tariff5gLayout.setOnClickListener(this);
    phone5gPromoLayout = (LinearLayout) findViewById(R.id.odlBird5G_phone5gPromo);
    phone5gPromoLayout.setOnClickListener(this);
    signal5gLayout = (LinearLayout) findViewById(R.id.odlBird5G_signal5g);
    signal5gLayout.setOnClickListener(this);
    noticeLayout = (LinearLayout) findViewById(R.id.odlBird5G_notice);
    noticeLayout.setOnClickListener(this);
    applyButton = (TstarButton) findViewById(R.id.odlBird5G_apply);
    applyButton.setOnClickListener(this);

    msisdnView.setText(AppSession.msisdn);
    projectNameView.setText(AppSession.projectName);

    // Cached data is bound at once; otherwise a request is sent and binding happens in onResult.
    // Both requests can be in flight together, each showing and dismissing the progress dialog.
    if (AppHelper.deviceInfo != null) {
      bindDeviceStatus(AppHelper.deviceInfo);
    } else {
      loadDeviceInfo();
    }

    if (AppSession.oldBirdInfo != null) {
      bindOfferInfo(AppSession.oldBirdInfo);
    } else {
      loadVipInfo();
    }
  }
}
