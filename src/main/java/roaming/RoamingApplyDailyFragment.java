/*
 * Lists the user's applied daily roaming plans and lets the user cancel one. onResume posts an
 * encrypted list request (code 5122). onResult routes each reply by request code, and
 * showRoamingList rebuilds one RoamingAppliedView per entry and decides whether its cancel and
 * change controls show. Tapping cancel stores the entry in selectedItem: for status "A" a message
 * query (5073) runs first and its confirm dialog posts the cancellation (5069), while for other
 * statuses a local confirm dialog posts it directly. An accepted cancellation reloads the list;
 * when errorCode is also "0000" it sets result 2000 and shows a dialog that finishes the activity.
 */
package roaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.oblemex.activity.customerservice.roaming.RoamingActivity;
import com.oblemex.activity.customerservice.roaming.RoamingApplyOverviewActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.RoamingAppliedInfo;
import api.ResultEnvelope;
import api.RoamingListInfo;

import app.roaming.view.RoamingAppliedView;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;

import net.HttpResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingApplyDailyFragment extends BaseRoamingFragment {
  private Context context;
  private LinearLayout detailLayout;
  private TextView errorMsgView;
  private Button applyDailyButton;
  /**
   * Entry whose cancel button was last tapped. The confirm dialogs read it when they post the
   * cancellation, and every 5069 reply resets it to null.
   */
  private RoamingAppliedInfo selectedItem = null;

  /**
   * Rate page URL copied from the latest non-empty list reply.
   */
  private String dataRateUrl = "";

  public RoamingApplyDailyFragment(){
  	// Screen name passed to each Analytics event logged here.
  	screenName = "AP_ROAM_LIST_SIM";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	super.onCreateView(inflater, container, savedInstanceState);
    context = getActivity();
	View view = inflater.inflate(R.layout.fragment_roaming_apply_daily_overview, container, false);
	bindViews(view);

    // Tabs are wired only when the host is RoamingApplyOverviewActivity; any other host leaves the
    // tab layout untouched.
    if (this.getActivity() instanceof RoamingApplyOverviewActivity) {
      RoamingApplyOverviewActivity mainActivity = (RoamingApplyOverviewActivity) this.getActivity();
      mainActivity.setupTabs((TabLayout) view.findViewById(R.id.tabs));
    }

	return view;
  }

   /**
    * OK both dismisses the dialog and finishes the hosting activity, and setCancelable(false)
    * stops back-press or outside taps from dismissing it, so that button is the only way out.
    */
   private void showErrorDialog(String title, String message) {
    new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            ((Activity) context).finish();
          }
        })
        .create()
        .show();
  }

  /**
   * Posts the cancellation as request 5069. The analytics event depends on status "A" or "R", and
   * any other status logs nothing.
   */
  private void postCancelRequest(String country, String appliedId, String applyDays, String statusCode) {
    showLoading("讀取資訊中...");
    if (statusCode.equals("A")) Analytics.logEvent(screenName, "AA_ROAM_CL");
    else if(statusCode.equals("R")) Analytics.logEvent(screenName, "AA_ROAM_BOOK_CL");

    String aes_key = "REPLACE_WITH_KEY";
    String aes_iv = "REPLACE_WITH_KEY";

    // The inner object is encrypted with AppHelper.aesEncrypt, and only the resulting ciphertext
    // is sent, wrapped with moduleName "app" in the outer object; the other requests here use the
    // same scheme.
    JSONObject encrypt = new JSONObject();
    JSONObject jso = new JSONObject();
    try {
      encrypt.put("osType", "2");
      encrypt.put("msisdn", AppSession.msisdn);
      encrypt.put("appliedId", appliedId);
      encrypt.put("countryId", country);
      encrypt.put("statusCode",statusCode);
      String encryptString = AppHelper.aesEncrypt(aes_key, aes_iv, encrypt.toString());
      jso.put("moduleName", "app");
      jso.put("data", encryptString);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    ApiClient.sendRequest(5069, this, ApiUrls.getCancelDailyRoamingUrl(), "POST", jso, null);
  }

  /**
   * Fetches the message shown before an active plan is cancelled (request 5073). The reply opens
   * the confirm dialog that calls postCancelRequest.
   */
  private void queryRoamingDetail(String appliedId) {
    showLoading("讀取資訊中...");
    String aes_key = "REPLACE_WITH_KEY";
    String aes_iv = "REPLACE_WITH_KEY";

    JSONObject encrypt = new JSONObject();
    JSONObject jso = new JSONObject();
    try {
      encrypt.put("osType", "2");
      encrypt.put("msisdn", AppSession.msisdn);
      encrypt.put("appliedId", appliedId);
      String encryptString = AppHelper.aesEncrypt(aes_key, aes_iv, encrypt.toString());
      jso.put("moduleName", "app");
      jso.put("data", encryptString);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    ApiClient.sendRequest(5073, this, ApiUrls.getDailyRoamingCancelMessageUrl(), "POST", jso, null);
  }

  /**
   * Requests the applied list for AppSession.msisdn (request 5122); this payload carries only
   * osType and msisdn.
   */
  private void loadRoamingList() {
    showLoading("讀取資訊中...");
    String aes_key = "REPLACE_WITH_KEY";
    String aes_iv = "REPLACE_WITH_KEY";

    JSONObject encrypt = new JSONObject();
    JSONObject jso = new JSONObject();
    try {
      encrypt.put("osType", "2");
      encrypt.put("msisdn", AppSession.msisdn);

      String encryptString = AppHelper.aesEncrypt(aes_key, aes_iv, encrypt.toString());
      jso.put("moduleName", "app");
      jso.put("data", encryptString);
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    ApiClient.sendRequest(5122, this, ApiUrls.getRoamingAppliedListUrl(), "POST", jso, null);
  }

  /**
   * Converts a yyyy/MM/dd HH:mm string in the given offset to epoch milliseconds, and returns -1
   * for an empty offset or an unparseable date. With offset "+8" the zone id becomes GMT+8, so
   * 08:00 maps to 00:00 UTC.
   */
  private long parseTimeMillis(String date, String timeZone) {
    if (timeZone.isEmpty()) return -1;

    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
      format.setTimeZone(TimeZone.getTimeZone("GMT" + timeZone));  // 這邊要給GMT，才會解析+8的時區
      return format.parse(date).getTime();
    }
    catch (ParseException e) {
      e.printStackTrace();
      return -1;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on every resume keeps the list current after returning from RoamingActivity, which
    // the apply button opens.
    loadRoamingList();
  }

  @Override
  public void onResult(int requestCode, final HttpResult response) {
	  // Each handled code hides the loading indicator itself. Unknown codes fall through to the
	  // parent, which also hides it.
	  if (requestCode == 5069) {
          hideLoading();
          ResultEnvelope envelope = new ResultEnvelope();
          envelope.parse(response.body);
          // Cleared on any 5069 reply, accepted or not, so a confirm dialog still open from an
          // earlier query finds nothing to cancel.
          selectedItem = null;
          // Code "00000" triggers a list reload. Within it, errorCode "0000" selects the finishing
          // dialog with result 2000, and any other errorCode gets a plain alert; both show
          // errorMessage. Any other code shows message instead.
          if (envelope.code.equals("00000")) {
            loadRoamingList();
            if (envelope.errorCode.equals("0000")) {
              ((BaseActivity) context).setResult(2000);
              showErrorDialog("", envelope.errorMessage);
            } else {
              showAlert("", envelope.errorMessage);
            }
          } else {
            showAlert("", envelope.message);
          }
      } else if (requestCode == 5122) {
      hideLoading();
      RoamingListInfo roamingInfo = new RoamingListInfo();
      roamingInfo.parse(response.body);
      showRoamingList(roamingInfo);
    } else if (requestCode == 5073) {
      hideLoading();
      ResultEnvelope envelope = new ResultEnvelope();
      envelope.parse(response.body);

      // A cancel-confirm dialog built from errorMessage appears only when code and errorCode both
      // match; its OK posts the cancellation for the stored selectedItem.
      if (envelope.code.equals("00000")) {
        if (envelope.errorCode.equals("0000")) {
          new AlertDialog.Builder(context)
              .setTitle("")
              .setMessage(envelope.errorMessage)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  if (selectedItem != null) {
                    postCancelRequest(selectedItem.countryId, selectedItem.appliedId, selectedItem.applyDays, selectedItem.statusCode);
                  }
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .create()
              .show();
        } else {
          showAlert("", envelope.errorMessage);
        }
      } else {
        showAlert("", envelope.message);
      }
    }
	else  {
	  super.onResult(requestCode, response);
    }
  }

  /**
   * Each RoamingAppliedView carries its RoamingAppliedInfo as the view tag. The tapped entry is
   * copied into the field before any dialog opens, so later callbacks can read it.
   */
  private View.OnClickListener cancelListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      RoamingAppliedInfo selectedItem = (RoamingAppliedInfo) view.getTag();
      if (selectedItem != null) {
        RoamingApplyDailyFragment.this.selectedItem = selectedItem;
        if (selectedItem.statusCode.equals("A")) {
          // A: 已啟用
          queryRoamingDetail(selectedItem.appliedId);
        }
        else {
          // R: 預約中
          new AlertDialog.Builder(context)
              .setMessage("是否取消日租漫遊服務預約?")
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    postCancelRequest(RoamingApplyDailyFragment.this.selectedItem.countryId, RoamingApplyDailyFragment.this.selectedItem.appliedId, RoamingApplyDailyFragment.this.selectedItem.applyDays, RoamingApplyDailyFragment.this.selectedItem.statusCode);
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .create()
              .show();
        }
      }
    }
  };

  /**
   * Logs the event and opens the rate page in a web view, but does nothing until a list reply has
   * supplied a non-empty URL.
   */
  private View.OnClickListener teachingListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!dataRateUrl.isEmpty()) {
      	Analytics.logEvent(screenName, "AA_ROAM_DATA_RATE");
        AppHelper.openWebView(context, dataRateUrl);
      }
    }
  };

  /**
   * Clears and rebuilds the whole list. A null reply or an empty list shows the error text and the
   * apply button. Otherwise both are hidden and one view is added per entry, with the first one
   * expanded.
   */
  public void showRoamingList(RoamingListInfo roamingInfo) {
    try {
      detailLayout.removeAllViews();
      if (roamingInfo == null) {
        errorMsgView.setVisibility(View.VISIBLE);
        applyDailyButton.setVisibility(View.VISIBLE);
      } else {
        List<RoamingAppliedInfo> roamingList = roamingInfo.roamingList;
        if (roamingList != null && roamingList.size() > 0) {
          errorMsgView.setVisibility(View.GONE);
          applyDailyButton.setVisibility(View.GONE);
          dataRateUrl = roamingInfo.teachingUrl;
          for (int i=0; i<roamingList.size(); i++) {
            RoamingAppliedInfo appliedInfo = roamingList.get(i);
            RoamingAppliedView appliedView = new RoamingAppliedView(context, appliedInfo);
            appliedView.setOnCancelRoamingListener(cancelListener);
            appliedView.setOnRoamingTeachingListener(teachingListener);
            detailLayout.addView(appliedView);

            // All three times are read in GMT+8, and an unparseable value becomes -1.
            long currentTime = parseTimeMillis(roamingInfo.systemTime, "+8");
            long effectTime = parseTimeMillis(appliedInfo.effectiveTime, "+8");
            long expireTime = parseTimeMillis(appliedInfo.expiryTime, "+8");

            if (i == 0) {
              appliedView.expand();
            }

            // 取消功能   起始日時間在2小時內不能取消
            if ((currentTime < effectTime) && (effectTime < currentTime + 7200000)) {
              appliedView.setCancelVisible(false);
            }
            else if (expireTime < currentTime + 93600000) {
              appliedView.setCancelVisible(false);
            }
            else if (appliedInfo.statusCode.equals("C")) {
              appliedView.setCancelVisible(false);
            }
            else if (appliedInfo.statusCode.equals("W")) {
              appliedView.setCancelVisible(false);
            }
            else if (!appliedInfo.showButton) {
              appliedView.setCancelVisible(false);
            }
            else {
              appliedView.setCancelVisible(true);
            }

            // 修改功能
            if (expireTime > currentTime + 93600000
                  && appliedInfo.showButton
                  && appliedInfo.statusCode.equals("A")) {
              appliedView.setChangeVisible(true);
            }
            else {
              appliedView.setChangeVisible(false);
            }

            // The change hint text is the inverse of showButton: it shows when the buttons are
            // withheld.
            if (appliedInfo.showButton) appliedView.setChangeTextVisible(false);
            else appliedView.setChangeTextVisible(true);
          }
        } else {
          errorMsgView.setVisibility(View.VISIBLE);
          applyDailyButton.setVisibility(View.VISIBLE);
        }
      }
    }
    catch (Exception e) {

    }
  }

    /**
     * Must run before any list reply, because showRoamingList uses these views. The fragment
     * itself listens to the apply button through onClick.
     */
    private void bindViews(View view){
        detailLayout  = (LinearLayout) view.findViewById(R.id.roamingApplyDetailLayout);
        errorMsgView = (TextView) view.findViewById(R.id.errorMsg);
        applyDailyButton = (Button) view.findViewById(R.id.applyDaily);

        applyDailyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.applyDaily){
            // Opens RoamingActivity to apply for a plan. Every click still reaches the parent
            // handler afterwards.
            startActivity(new Intent(context, RoamingActivity.class));
        }
        super.onClick(v);
    }
}
