/*
 * Lists a group of value-added services passed in through the static pendingServices and
 * serviceGroupName, and lets the user accept each service's online contract and apply. Each row's
 * apply button goes through ApplyClickListener and ConfirmApplyListener back to applyService,
 * which posts request 5154. After the user acknowledges a successful reply, confirmGroupApply
 * posts request 5153. When that reply arrives, the screen closes, or restarts MainActivity if it
 * is the only activity. The statics must be set before launch and are cleared in onDestroy.
 */
package com.oblemex.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.MessageParser;
import api.ServiceItem;
import api.VasAppliedResponse;

import app.util.AppHelper;
import app.util.AppSession;
import app.util.ApiUrls;
import app.util.Analytics;

import net.HttpResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SvcGroupApplyActivity extends BaseActivity {
  /**
   * Set by the caller before launch. It is used in the title and reset to empty in onDestroy.
   */
  public static String serviceGroupName = "";
  /**
   * A raw list of ServiceItem objects. If it is null when the activity is created, onCreate
   * finishes at once.
   */
  public static List pendingServices;
  private LinearLayout itemListLayout = null;

  public SvcGroupApplyActivity() {
    currentPageId = "AP_VAS_APPLY";
  }

  /**
   * Package-private so ConfirmApplyListener can call it. A null item returns before the progress
   * dialog is shown, so no dialog is left open.
   */
  final void applyService(ServiceItem item) {
    if (item == null) return;
    showProgressDialog("讀取資訊中...");
    JSONObject requestHeader = new JSONObject();
    JSONObject json = new JSONObject();
    try{
      requestHeader.put("msisdn", AppSession.msisdn);
      requestHeader.put("osType", "2");
      requestHeader.put("contractId", AppSession.contractId);
      requestHeader.put("birthday", AppSession.birthday);
      requestHeader.put("projectCode", AppSession.projectCode);
      requestHeader.put("svcId", item.svcId);
      requestHeader.put("svcName", item.svcName);
      requestHeader.put("vipDegree", AppSession.vipDegree);
      requestHeader.put("isU25", AppSession.isU25 ? "Y" : "N");
      // If a put throws, the exception is ignored and json is sent with whatever it already holds.
      String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", requestHeader.toString());
      json.put("moduleName", "app");
      json.put("data", data);
    }catch(JSONException ex){}
    ApiClient.sendRequest(5154, this, ApiUrls.getVasApplyUrl(), "POST", json, null);
  }

  private void confirmGroupApply() {
    showProgressDialog("讀取資訊中...");
    JSONObject requestHeader = new JSONObject();
    JSONObject json = new JSONObject();
    try{
      requestHeader.put("osType", "2");
      // Logged-in users send their contract and VIP fields. Otherwise only a known msisdn is sent,
      // and with neither, only osType is sent.
      if (AppSession.isLoggedIn()) {
        requestHeader.put("msisdn", AppSession.msisdn);
        requestHeader.put("contractId", AppSession.contractId);
        requestHeader.put("isU25", AppSession.isU25 ? "Y" : "N");
        requestHeader.put("vipDegree", AppSession.vipDegree);
        requestHeader.put("vipReward", AppSession.vipReward);
      } else if (AppSession.hasMsisdn()) {
        requestHeader.put("msisdn", AppSession.msisdn);
      }
      String data = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", requestHeader.toString());
      json.put("moduleName", "app");
      json.put("data", data);
    }catch(JSONException ex){}
    // onResult handles this reply by closing the screen, whatever the parsed outcome.
    ApiClient.sendRequest(5153, this, ApiUrls.getOttSvc6Url(), "POST", json, null);
  }

  private void showServiceList(List items) {
    if (items == null || items.size() < 1) return;
    for (int i = 0; i < items.size(); i++) {
      final ServiceItem item = (ServiceItem) items.get(i);

      LayoutInflater inflater = LayoutInflater.from(this);
      // With a null root, the attachToRoot flag has no effect; the row is attached explicitly
      // further down.
      LinearLayout linearLayoutItem = (LinearLayout) inflater.inflate(R.layout.item_ott_svc, null, true);

      TextView serviceNameView = (TextView) linearLayoutItem.findViewById(R.id.ott_svc_name);
      serviceNameView.setText(item.svcName);

      TextView servicePriceView = (TextView) linearLayoutItem.findViewById(R.id.ott_svc_price);
      servicePriceView.setText(Html.fromHtml(item.priceText));

      WebView webView = (WebView) linearLayoutItem.findViewById(R.id.ott_svc_feature);
      webView.loadDataWithBaseURL(null, item.feature, "text/html", "utf-8", null);

      final CheckBox box = (CheckBox) linearLayoutItem.findViewById(R.id.ott_svc_agreement_check);
      // The tag records whether the contract dialog was just accepted. It starts false, so the
      // first check is intercepted.
      box.setTag(false);
      box.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Analytics.logEvent(currentPageId, "AA_VAS_CON_" + item.ubaText);
        }
      });
      box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          // A check made by the user (tag false) is undone, and the contract web dialog is shown
          // instead. Accepting sets the tag and re-checks the box; that callback takes the else
          // branch, which resets the tag to false while the box stays checked. So any later check
          // by the user opens the dialog again.
          if (b && !(Boolean)box.getTag()) {
            // clear checked status
            box.setChecked(false);
            showWebDialog(item.svcName + "線上契約", "我同意", item.contractUrl,
              new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                box.setTag(true);
                box.setChecked(true);
              }
            });
          } else {
            box.setTag(false);
          }
        }
      });
      TextView agreementName = (TextView) linearLayoutItem.findViewById(R.id.ott_svc_agreement_name);
      agreementName.setText(item.svcName + "線上契約");

      AsyncImageView serviceIcon = (AsyncImageView) linearLayoutItem.findViewById(R.id.ott_svc_icon);
      serviceIcon.loadUrl(item.iconUrl, AppHelper.dpToPx(this, 50.0F), AppHelper.dpToPx(this, 50.0F));

      Button applyButton = (Button) linearLayoutItem.findViewById(R.id.ott_svc_apply);
      applyButton.setText(item.buttonText);
      // A disabled row gets no click listener, and its checkbox is locked too.
      if (item.buttonDisable) {
        applyButton.setEnabled(false);
        box.setEnabled(false);
      } else {
        applyButton.setOnClickListener(new ApplyClickListener(this, box, item));
      }

      itemListLayout.addView(linearLayoutItem);
    }
  }

  @Override
  public void onResult(int apiId, HttpResult result) {
    super.onResult(apiId, result);
    dismissProgressDialog();
    // 5154 is the reply to applyService. On success the user must acknowledge the message before
    // the group request is sent.
    if (apiId == 5154) {
      MessageParser parser = new MessageParser();
      parser.parse(result.body);
      if (parser.isSuccess()) {
        showConfirmDialog("", parser.resultMessage, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            confirmGroupApply();
          }
        });
      } else {
        showAlert("", parser.message);
      }
    } else if (apiId == 5153) {
      VasAppliedResponse parser = new VasAppliedResponse();
      parser.parse(result.body);
      // With another activity below this one, the screen just closes. Otherwise MainActivity is
      // started and every activity is finished.
      if (BaseActivity.activityStack.size() > 1) {
        finish();
      } else {
        startActivity(new Intent(this, MainActivity.class));
        finishAllActivities();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    openLoginForCurrentPage(true);
    // With no pending services there is nothing to list, for example when the activity is
    // recreated after onDestroy cleared the statics.
    if (pendingServices == null) {
      finish();
    } else {
      setTitle(serviceGroupName + "申裝");
      onLayoutReady();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    serviceGroupName = "";
    pendingServices = null;
  }

  @Override
  public void onLayoutReady() {
    setContentLayout(R.layout.activity_svc_group_apply);
    itemListLayout = (LinearLayout) findViewById(R.id.svc_item_list);
    showServiceList(pendingServices);
  }
}
