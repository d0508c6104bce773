/*
 * Runs the app launch sequence. It checks connectivity and records notification extras, then
 * chains server calls whose replies arrive in onResult, keyed by request id. The version check
 * (5000) either blocks with an update dialog or leads to the function-status call (5003). That
 * call stores config URLs, may show a maintenance or announcement dialog, then fetches zip codes
 * (5017), whose result calls routeLaunch. routeLaunch picks the login screen, a PID check (5165)
 * or direct navigation. State is shared through static fields on AppHelper, AppSession and
 * LoginBaseActivity.
 */
package com.oblemex.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.ImageView;

import com.oblemex.activity.login.LoginActivity;
import com.oblemex.activity.login.LoginBaseActivity;
import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.AppConfig;
import api.InitConfigResponse;
import api.UserStatusParser;
import api.VersionInfoResponse;
import api.ZipCodeResponse;

import app.data.ZipcodeDao;

import net.HttpResult;

import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

  /**
   * Set once routeLaunch has started a PID check or read the last-login number. Later routeLaunch
   * calls, such as the one from the 5165 result, then skip both branches and go straight to
   * navigation, so the PID check cannot repeat.
   */
  private boolean navigated = false;
  /**
   * True when a notification asked to open its URL without login; the version reply then only
   * closes the app instead of continuing the launch chain.
   */
  private boolean pendingLoginRedirect = false;
  private Handler retryHandler = new Handler();
  /**
   * Counts failed Play Services checks made by retryRunnable; it is never reset.
   */
  private int retryCount = 0;

  public SplashActivity() {
    currentPageId = "AP_START";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setExitConfirmEnabled(true);
    setContentView(R.layout.activity_splash);

    // Resets shared helper state and the badge count before this launch writes fresh values into
    // the AppHelper fields below.
    AppHelper.resetState();
    AppHelper.updateBadgeCount(this, 0);

    // check network connect status
    if (AppHelper.isNetworkAvailable(this)) {
      // Starts the Play Services poll at once on this activity's handler; it runs alongside the
      // network requests and only ever sets AppHelper.playServicesReady.
      retryHandler.post(retryRunnable);

      // check intent parameters
      Bundle spItent = getIntent().getExtras();
      if (spItent != null) {
        String seq;
        // Notification extras are copied into static AppHelper fields so routeLaunch can use them
        // as the fallback action when the launch intent has no tstarcs scheme. A missing
        // notifytype becomes -1.
        AppHelper.lastIndex = spItent.getInt("notifytype", -1);
        AppHelper.fallbackAction = spItent.getString("notifyaction");
        AppHelper.fallbackActionParam = spItent.getString("actionParam");

        // seq may hold any type in the bundle, so it is read with get and converted with toString;
        // a missing seq becomes empty and no read-status request is sent.
        if (spItent.get("seq") == null) {
          seq = "";
        } else {
          seq = spItent.get("seq").toString();
        }
        if (!seq.isEmpty()) {
          // send seq for notify status api
          requestSeqStatus(seq);
        }

        // navigate browser directly
        if (AppHelper.fallbackAction != null && AppHelper.fallbackAction.equals("notLogin")) {
          // A notLogin notification with a non-empty param opens that URL immediately, and the
          // flag makes the later version reply close the app rather than route.
          if (AppHelper.fallbackActionParam != null && !AppHelper.fallbackActionParam.isEmpty()) {
            pendingLoginRedirect = true;
            AppHelper.openUrl(this, AppHelper.fallbackActionParam, false);
          }
        }
      }
      // request app version info
      requestAppInfo();

    } else {
      // Without a network no request is sent, so the launch chain never starts, and the dialog's
      // only button finishes this activity. If building or showing the dialog throws, all
      // activities are finished instead.
      try {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("請確認網路狀態");
        builder.setCancelable(false);
        builder.setNeutralButton("結束", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            SplashActivity.this.finish();
          }

        });

        AlertDialog alert = builder.create();
        alert.show();

      } catch (Exception ignore) {
        finishAllActivities();
      }
    }

    // init picture size check
    AppSession.lastActiveTime = Calendar.getInstance();
    AppHelper.calendar = Calendar.getInstance();
    // Picks a taller splash image on narrow screens. For example, 1080x2340 gives width/height of
    // about 0.46, which is below 0.55 and switches the image, while 1080x1920 gives 0.5625 and
    // keeps the layout default.
    DisplayMetrics dm = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
    float height = dm.heightPixels;
    float width = dm.widthPixels;
    float scale = width / height;
    if (scale < 0.55) {
      ImageView bg = (ImageView) findViewById(R.id.splashBg);
      bg.setImageResource(R.drawable.bg_lunch_h);
    }

  }

  /**
   * Polls Play Services availability: the first run is immediate, and each failure reposts after
   * 500 ms until retryCount reaches 5, so at most five checks happen over about two seconds. If
   * all five fail, nothing is set and nothing is shown.
   */
  Runnable retryRunnable = new Runnable() {

    @Override
    public void run() {
      if (AppHelper.isPlayServicesAvailable(SplashActivity.this)) {
        AppHelper.playServicesReady = true;
        return;
      }

      retryCount++;
      if (retryCount < 5) {
        retryHandler.postDelayed(this, 500);
      }
    }
  };

  @Override
  public void onResult(int reqId, HttpResult result) {
    super.onResult(reqId, result);

    // Each case handles one request id sent from this activity; the main chain runs 5000, then
    // 5003, then 5017, and 5165 branches off from routeLaunch.
    switch (reqId) {
      case 5000:
        dismissProgressDialog();
        // Once a notLogin URL has been opened, the launch sequence stops here.
        if (pendingLoginRedirect) {
          finishAllActivities();
          break;
        }

        // get app version data
        final VersionInfoResponse versionInfo = new VersionInfoResponse();
        versionInfo.parseJson(result.body);

        // check app version is lower than version code from server or not
        if (versionInfo.resultStatus.equals("00000")) {
          // Below minVersionCode the update is forced, and neither branch continues the launch
          // chain.
          if (DeviceInfo.getVersionCode() < versionInfo.minVersionCode) {
            // force update to latest version.
            if (versionInfo.memo.equals("CLOSE")) {
              DialogInterface.OnClickListener r = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  finishAllActivities();
                  System.exit(0);
                }
              };

              AppHelper.showHtmlDialogFull(this, versionInfo.title, versionInfo.message, "結束應用程式", r);

            } else {
              AppHelper.showAlertWithListener(
                  this,
                  versionInfo.title,
                  versionInfo.message,
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      String destUrl = versionInfo.memo;
                      // An empty memo, or one not starting with http, falls back to the store
                      // listing for this package.
                      if (destUrl.isEmpty() || !destUrl.startsWith("http")) {
                        destUrl = "https://play.google.com/store/apps/details?id=com.oblemex.tstarcs";
                      }

                      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));

                      startActivity(intent);
                      finishAllActivities();
                    }

                  });
            }
          } else if (DeviceInfo.getVersionCode() < versionInfo.currentVersionCode) {
            // show dialog to notify newest version is founding

            WebView webView = new WebView(this);
            // The update message is HTML, so it is rendered in a WebView set as the dialog's view
            // instead of as plain text.
            webView.loadDataWithBaseURL(null, versionInfo.message, "text/html", "utf-8", null);

            // For an optional update the dialog cannot be cancelled. "Later" continues with the
            // 5003 request; "update" opens the store and closes every activity.
            AlertDialog verInfoDialog =
                new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(versionInfo.title)
                    .setView(webView)

                    .setNegativeButton("稍後更新", new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        requestMainSettings();
                      }
                    })

                    .setNeutralButton("前往更新", new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        Intent intent =
                            new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.oblemex.tstarcs"));

                        startActivity(intent);
                        finishAllActivities();
                      }

                    }).create();

            verInfoDialog.show();

          } else {
            // app version is newest version
            if (DeviceInfo.getVersionCode() > 0) {
              // Reached only when the installed version code is positive; accountDeletion must be
              // exactly Y to enable the flag before the 5003 request is sent.
              AppHelper.accountDeletionEnabled = versionInfo.accountDeletion.equals("Y");
              requestMainSettings();
            }
          }
        } else {
          showForceExitDialog("提醒", "請再次登入");
        }
        break;
      case 5165:
        dismissProgressDialog();
        // This is the PID check result from requestServiceInfo. The PID is stored even when the
        // shortcut below is not taken, so the next routeLaunch call sees a non-empty PID. With
        // auto-login on and no session, it then goes to LoginActivity.
        UserStatusParser webResult = new UserStatusParser();
        webResult.parse(result.body);

        if (webResult.isSuccess()) {
          Intent intentLogin = null;
          AppHelper.setPid(this, webResult.pid);

          // With a fresh session, a stored last-login number and a non-empty PID, LoginActivity
          // opens with the number, PID and account flags, and routing ends. Every other case falls
          // through to routeLaunch.
          if (isSessionFresh()) {
            // get last login msisdn
            String msisdn = AppHelper.getNumberExecuteMsisdn(this);

            if (!msisdn.isEmpty() && !webResult.pid.isEmpty()) {
              intentLogin = new Intent(SplashActivity.this, LoginActivity.class);
              intentLogin.putExtra("loginMsisdn", msisdn);
              intentLogin.putExtra("isTstarUser", webResult.isTstarUser);
              intentLogin.putExtra("PID", webResult.pid);
              intentLogin.putExtra("loginEmail", webResult.email);
              intentLogin.putExtra("showIdInput", webResult.showIdInput);
              startActivity(intentLogin);
              finish();
              return;
            }
          }
        }

        // default enter main page
        routeLaunch();
        break;

      case 5003:
        dismissProgressDialog();
        // read app data
        AppConfig appConfig = new AppConfig();
        // The same body is parsed twice: as AppConfig for the code and the maintenance and
        // announcement flags, and as InitConfigResponse for the URLs and settings.
        appConfig.parse(result.body);

        // check app data is correct or not
        if (appConfig.code.equals("00000")) {
          // apply app config data to global variable
          AppHelper.appConfig = appConfig;

          // parse initConfig data
          InitConfigResponse parsedConfigRes = new InitConfigResponse();
          parsedConfigRes.parse(result.body);
          if (parsedConfigRes.isSuccess()) {
            // apply app config data to global variable
            AppHelper.setLoginCacheDuration(this, parsedConfigRes.loginCacheDuration);
            AppHelper.setBannerChangeSecond(this, parsedConfigRes.bannerChangeSecond);
            ApiUrls.setApplyMsisdnUrl(this, parsedConfigRes.applyMsisdnUrl);
            ApiUrls.setBlUrl(this, parsedConfigRes.blUrl);
            ApiUrls.setOrderSearchUrl(this, parsedConfigRes.orderSearchUrl);
            ApiUrls.setPrepaidLoginUrl(this, parsedConfigRes.prepaidLoginUrl);
            AppHelper.setSmsPromoContent(this, parsedConfigRes.smsPromoContent);
            AppHelper.setGuestNicknameMsg(this, parsedConfigRes.guestNicknameMsg);
            AppHelper.setGuestLoginImage(this, parsedConfigRes.guestLoginImage);
            ApiUrls.setClubZone(this, parsedConfigRes.tclubZone);
            ApiUrls.setVasMemExpan(this, parsedConfigRes.vasMemExpanUrl);
            ApiUrls.setRoamingApplyUrl(this, parsedConfigRes.roamingApplyUrl);
            ApiUrls.setRoamingOverviewUrl(this, parsedConfigRes.roamingOverviewUrl);
            ApiUrls.setWifiApplyUrl(this, parsedConfigRes.wifiApplyUrl);
            ApiUrls.setWifiOverviewUrl(this, parsedConfigRes.wifiOverviewUrl);
            ApiUrls.setBonusUrl(this, parsedConfigRes.mytstarBonusUrl);
            ApiUrls.setCouponUrl(this, parsedConfigRes.mytstarCouponUrl);
            ApiUrls.setCsUrl(this, parsedConfigRes.csUrl);
            ApiUrls.setCustomerIssueHistoryUrl(this, parsedConfigRes.customerIssueHistoryUrl);
            ApiUrls.setFaqUrl(this, parsedConfigRes.faqUrl);
            ApiUrls.setDirectDebitUrl(this, parsedConfigRes.directDebitUrl);
            ApiUrls.setElectronicInvoiceUrl(this, parsedConfigRes.electronicInvoiceUrl);
            ApiUrls.setShoppingCartUrl(this, parsedConfigRes.shoppingCartUrl);
            ApiUrls.setDcbQuotaUrl(this, parsedConfigRes.dcbQuotaUrl);
            ApiUrls.setDcbEarlyPayUrl(this, parsedConfigRes.dcbEarlyPayUrl);
            ApiUrls.setAndroidManageUrl(this, parsedConfigRes.androidManageUrl);

            ApiUrls.setAccountLoginUrl(this, parsedConfigRes.twmLoginUrl);
            ApiUrls.setAccountChangePassUrl(this, parsedConfigRes.twmChangePassUrl);
            ApiUrls.setSsoTokenUrl(this, parsedConfigRes.ssoTokenUrl);
            ApiUrls.setPortingUrl(this, parsedConfigRes.twmPortingUrl);
            ApiUrls.setAccountRegisterUrl(this, parsedConfigRes.twmRegisterUrl);

            ApiUrls.setFbUrl(this, parsedConfigRes.fbUrl);
            ApiUrls.setIgUrl(this, parsedConfigRes.igUrl);
            ApiUrls.setLineUrl(this, parsedConfigRes.lineUrl);
            ApiUrls.setYoutube(this, parsedConfigRes.youtubeUrl);

            ApiUrls.setFastPayUrl(this, parsedConfigRes.fastPayUrl);

          }
        } else {
          // A bad code stops the chain with the force-exit dialog; the return skips the
          // maintenance check below, which reads appConfig fields.
          showForceExitDialog("提醒", "請再次登入.");
          return;
        }

        // show alert and terminate application if app is maintaining
        {
          String msg = "";
          String btnNm = "結束應用程式";
          DialogInterface.OnClickListener btnListener =
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  finishAllActivities();
                  System.exit(0);
                }
              };

          // Maintenance takes precedence over announcement. With maintain Y, the dialog's button
          // exits the app. With only announce Y, its button sends the zip-code request. With
          // neither, that request is sent at once and no dialog appears.
          if (appConfig.appMaintain.flag.equals("Y")) {
            msg = appConfig.appMaintain.message;
          } else if (appConfig.appAnnounce.flag.equals("Y")) {
            msg = appConfig.appAnnounce.message;
            btnNm = "確定";
            btnListener =
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    requestPublicSettings();
                  }
                };
          } else {
            requestPublicSettings();
            return;
          }

          AppHelper.showHtmlDialogFull(this, "", msg, btnNm, btnListener);
        }
        break;
      case 5017:
        dismissProgressDialog();
        final ZipCodeResponse zipCodeResponse = new ZipCodeResponse();
        zipCodeResponse.parse(result.body);

        // Zip codes are replaced only on a 00000 code with at least one entry, so an empty or
        // failed reply keeps the stored table; routing continues either way.
        if (zipCodeResponse.code.equals("00000") && zipCodeResponse.zipCodes.size() > 0) {
          ZipcodeDao zcDao = new ZipcodeDao(dataHelper);
          zcDao.replaceAll(zipCodeResponse);
          zcDao.close();
        }

        routeLaunch();
        break;
      case 5117:
        // A 5117 result only clears the progress dialog.
        dismissProgressDialog();
        break;
    }
  }

  private void requestAppInfo() {
    showProgressDialog("讀取資訊中...");
    // Unlike the other requests here, this is a plain JSON request: osType is 1 and there is no
    // moduleName/data envelope. A JSONException only prints a trace, and the request is still
    // sent.
    JSONObject postData = new JSONObject();
    try {
      postData.put("osType", "1");
      postData.put("appKey", DeviceInfo.getAppKey());
    } catch (JSONException ignore) {
      ignore.printStackTrace();
    }
    ApiClient.sendJsonRequest(5000, SplashActivity.this, ApiUrls.getAppVersionInfoUrl(), "POST", postData,
        null);
  }

  private void requestPublicSettings() {
    // The payload is serialized, passed through AppHelper.aesEncrypt and sent as the data field
    // beside moduleName app. The 5017 reply updates zip codes and then calls routeLaunch.
    JSONObject postData = new JSONObject();
    JSONObject jsonData = new JSONObject();
    try {
      postData.put("osType", "2");
      String aesEncrypt = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
      jsonData.put("moduleName", "app");
      jsonData.put("data", aesEncrypt);
    } catch (JSONException ignore) {
      ignore.printStackTrace();
    }
    ApiClient.sendRequest(5017, this, ApiUrls.getZipcodeListUrl(), "POST", jsonData, null);
  }

  private void requestMainSettings() {
    // Sends the 5003 function-status request in the same envelope; it is reached from the version
    // reply, either directly or through the later-update button.
    JSONObject postData = new JSONObject();
    JSONObject jsonData = new JSONObject();
    try {
      postData.put("osType", "2");
      String aesEncrypt = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
      jsonData.put("moduleName", "app");
      jsonData.put("data", aesEncrypt);
    } catch (JSONException ignore) {
      ignore.printStackTrace();
    }
    ApiClient.sendRequest(5003, this, ApiUrls.getFuncStatusUrl(), "POST", jsonData, null);
  }

  private void requestSeqStatus(String seq) {
    // An empty seq sends nothing.
    if (seq.isEmpty()) {
      return;
    }
    JSONObject postData = new JSONObject();
    JSONObject jsonData = new JSONObject();

    // The single seq is sent as a one-element JSON array under seqs, for example ["123"].
    List<String> seqList = new ArrayList<>();
    seqList.add(seq);

    try {
      postData.put("osType", "2");
      postData.put("seqs", new JSONArray(seqList));
      String aesEncrypt = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
      jsonData.put("moduleName", "app");
      jsonData.put("data", aesEncrypt);
    } catch (JSONException ignore) {
      ignore.printStackTrace();
    }
    // null is passed instead of this as the callback, and onResult has no 5148 case, so this
    // activity does not handle the reply.
    ApiClient.sendRequest(5148, null, ApiUrls.getMessageReadUrl(), "POST", jsonData, null);
  }

  protected void requestServiceInfo(String msisdn) {
    // Sends the given number for a PID check (5165); the progress dialog shown here is dismissed
    // in that result case.
    showProgressDialog("讀取資訊中...");
    JSONObject postData = new JSONObject();
    JSONObject jsonData = new JSONObject();

    try {
      postData.put("msisdn", msisdn);
      postData.put("osType", "2");
      String aesEncrypt = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", postData.toString());
      jsonData.put("moduleName", "app");
      jsonData.put("data", aesEncrypt);
    } catch (JSONException ignore) {
      ignore.printStackTrace();
    }
    ApiClient.sendRequest(5165, this, ApiUrls.getPidCheckUrl(), "POST", jsonData, null);
  }

  /**
   * 根据action自动选择路由的页面
   */
  private void routeLaunch() {
    // action and actionParam come from a tstarcs deep link when the launch intent uses that
    // scheme, and otherwise from the notification fallback fields. showOverlays is Y only when
    // there is no action.
    String action = "";
    String actionParam = "";
    Bundle extras = null;
    Intent routeLaunch = null;

    try {
      // 讀app切換參數
      String scheme = getIntent().getScheme();
      if (scheme != null && scheme.equals("tstarcs")) {
        Uri intentUri = getIntent().getData();
        action = intentUri.getQueryParameter("action");
        actionParam = intentUri.getQueryParameter("actionParam");
      } else {
        action = AppHelper.fallbackAction;
        actionParam = AppHelper.fallbackActionParam;
      }

      if (action == null || action.isEmpty()) {
        LoginBaseActivity.showOverlays = "Y";
      } else {
        LoginBaseActivity.showOverlays = "N";
      }
      extras = new Bundle();
      extras.putString("schemeAction", action);
      extras.putString("schemeActionParam", actionParam);
    } catch (Exception ignore) {
      // On any exception, such as a tstarcs intent with no data, the fallback fields are cleared
      // and extras stays null, so LoginActivity below is started without scheme extras.
      AppHelper.fallbackAction = "";
      AppHelper.fallbackActionParam = "";
    } finally {
      // A null action, from the query or the fallback field, is normalized to empty along with
      // actionParam, so navigateTo below always receives a non-null action.
      if (action == null) {
        LoginBaseActivity.showOverlays = "Y";
        action = "";
        actionParam = "";
      }
    }

    // Not logged in, auto-login on and a PID already stored: go straight to LoginActivity,
    // carrying the scheme extras.
    if (!AppSession.isLoggedIn() && AppHelper.isAutoLogin(this) && !AppHelper.getPid(this).isEmpty()) {
      // 沒登入、有PID、有自動登入 -> turn to login
      routeLaunch = new Intent(SplashActivity.this, LoginActivity.class);
      if (extras != null) {
        routeLaunch.putExtras(extras);
      }
      startActivity(routeLaunch);
      finish();
    } else {
      String msisdn;
      if (!navigated && AppHelper.getPid(this).isEmpty() && AppHelper.isAutoLogin(this) && !AppSession.isLoggedIn() &&
          !AppHelper.getMsisdn(this).isEmpty()) {
        // AutoLogin
        // 有自動登入
        navigated = true;
        // With no PID yet but auto-login and a stored number, a PID check runs first. Its result
        // opens LoginActivity or calls routeLaunch again, and on that call navigated skips this
        // branch and the next.
        msisdn = AppHelper.getMsisdn(this);
        requestServiceInfo(msisdn);
      } else if (!navigated && isSessionFresh()) {
        // get last login msisdn
        navigated = true;
        // With a fresh session the last-login number is checked by PID; if none is stored,
        // navigation happens at once.
        msisdn = AppHelper.getNumberExecuteMsisdn(this);

        if (!msisdn.isEmpty()) {
          requestServiceInfo(msisdn);
        } else {
          AppHelper.navigateTo(this, action, actionParam, true);
        }
      } else {
        // Default route, also taken on any repeat call once navigated is set.
        AppHelper.navigateTo(this, action, actionParam, true);
      }
    }
  }
}
