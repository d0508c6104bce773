/*
 * Runs the shared login flow for the login screens. It checks the input, then sends an
 * AES-encrypted JSON payload to the login endpoint or reuses a cached login reply, and chains
 * follow-up requests before it opens the target page. Every request goes through
 * ApiClient.sendRequest with a numeric id, and every reply comes back through onResult, which
 * branches on that id to start the next step. After a successful login the usual order is
 * completeLogin, an optional overlay dialog, the guest device logout (5151), the home info fetch
 * (5161), and finally openNextPage. Instance fields such as loginInfo, msisdn, pid and secret
 * carry state between these asynchronous steps. AppSession and AppHelper hold the app-wide session
 * and the stored preferences.
 */
package com.oblemex.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblemex.activity.account.ApplyEbillActivity;
import com.oblemex.activity.account.MemberCenterActivity;
import com.oblemex.activity.account.MyProjectActivity;
import com.oblemex.activity.bill.mybill.AddValueService;
import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.customerservice.BasicServiceActivity;
import com.oblemex.activity.customerservice.DirectDebitWithCreditCardActivity;
import com.oblemex.activity.customerservice.QueryTicketActivity;
import com.oblemex.activity.customerservice.TclubActivity;
import com.oblemex.activity.customerservice.VoLteActivity;
import com.oblemex.activity.customerservice.messagecenter.MessageCenterActivity;
import com.oblemex.activity.customerservice.roaming.web.RoamingActionPageActivity;
import com.oblemex.activity.main.ApplyServiceActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.main.MallActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.application.MyApplication;

import api.ApiClient;
import api.BaseResponse;
import api.CustProfile;
import api.HomeInfo;
import api.LoginInfo;
import api.ProfileParser;

import app.dialog.FullScreenDialog;
import app.dialog.TwmApplyDialog;
import app.util.Analytics;
import app.util.ApiUrls;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.DeviceInfo;

import net.HttpResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginBaseActivity extends BaseActivity {

    // ===== 登入後頁面 =====
    public static String showOverlays = "Y";
    /**
     * Indexed by the page code in page, and openNextPage starts pageActivities[page], so page must
     * stay between 0 and 18. MainActivity sits at 0, 7 and 14, and MyPackageActivity at 12 and 15,
     * so several codes open the same screen.
     */
    public static final Class[] pageActivities = new Class[]{
            MainActivity.class,                                    // 0
            MyBillActivity.class,                                  // 1
            MemberCenterActivity.class,                            // 2
            RoamingActionPageActivity.class,                       // 3
            BasicServiceActivity.class,                            // 4
            MyProjectActivity.class,                               // 5
            DirectDebitWithCreditCardActivity.class,               // 6
            MainActivity.class,                                    // 7
            QueryTicketActivity.class,                             // 8
            VoLteActivity.class,                                   // 9
            ApplyEbillActivity.class,                              // 10
            TclubActivity.class,                                   // 11
            MyPackageActivity.class,                               // 12
            MessageCenterActivity.class,                           // 13
            MainActivity.class,                                    // 14
            MyPackageActivity.class,                               // 15
            AddValueService.class,                                 // 16
            MallActivity.class,                                    // 17
            ApplyServiceActivity.class                             // 18
    };

    /**
     * Parallel to pageActivities: entry i names the page at index i, and indices 10 and 12 share
     * the name "myTstar". A new page needs an entry in both arrays at the same index.
     */
    public static final String[] pageNames = new String[] {
            "main",
            "billing",
            "memberCenter",
            "roaming",
            "basicService",
            "contract",
            "creditCardTransfer",
            "memberOnly",
            "ticketQuery",
            "volte",
            "myTstar",
            "tclub",
            "myTstar",
            "message",
            "search",
            "vas",
            "vasSvcList",
            "mall",
            "applyService"
    };

    // 登入後頁面代號
    public int page = 0;
    // 登入後頁面層 intent action
    public String intentAction = "";
    // 輸入欄位
    public EditText inputField = null;

    // 登入資料
    private String msisdn = "";
    /**
     * Only loginWithCredentials assigns it. startLogin returns at once while msisdn, pid or this
     * value is empty. The plain text is kept so it can be copied to AppSession.password and
     * stored, while requests carry only its MD5 hex.
     */
    private String secret = "";
    private String pid = "";

    // 登入完成後後續動作
    public String schemeAction = "";
    public String schemeActionParam = "";
    /**
     * Carries the login response between asynchronous steps. It is set by the cache check, by a
     * contract-login reply or by onLoginSuccess, and it is read by the 5191 and 5142 replies,
     * requestCustomerInfo and completeLogin.
     */
    private LoginInfo loginInfo = null;
    /**
     * Blocks a second login while one is pending. It is cleared only when a 5004 or 5189 reply
     * arrives, so a cached login leaves it set.
     */
    private boolean loginInProgress = false;
    /**
     * Keeps requestAccountInfo from sending twice. It is cleared only after the 5161 reply is
     * handled.
     */
    private boolean fetchingInfo = false;
    /**
     * Lets the overlay dialog appear at most once per activity instance. Once it is cleared, later
     * calls to showOverlayOrContinue go straight to requestNotificationSeqs.
     */
    private boolean overlayPending = true; // 疊圖是否尚未處理

    /**
     * Filled by the 5191 reply parser and read right after it in the same branch.
     */
    private String deleteMessage = "";
    private String isDeleted= "";

    // ===== 疊圖處理 =====
    private void showOverlayOrContinue() {
        // All three overlay values must be non-empty, or the dialog is skipped. overlayPending is
        // cleared first because the dialog buttons lead through requestCustomerInfo and
        // proceedWithLogin back into completeLogin, which calls this method again; that second
        // call must fall through to requestNotificationSeqs.
        if (overlayPending
                && !AppSession.overlayButtonText.isEmpty()
                && !AppSession.overlayLinkUrl.isEmpty()
                && !AppSession.overlayImageUrl.isEmpty()) {
            // 有疊圖資料 → 顯示 FullScreenDialog
            overlayPending = false;
            // Sent as showOverlays in later login payloads from this process. parseSchemeUri sets
            // it back to "Y" when a link yields no action.
            showOverlays = "N";

            final FullScreenDialog dialog = new FullScreenDialog(this, AppSession.overlayImageUrl);
            dialog.setGoButton(AppSession.overlayButtonText, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Analytics.trackEvent("AP_OVERLAYS", AppSession.overlayUbaAction, 2000);
                    // A link that starts with http, in any case, opens in the browser and leaves
                    // the dialog up. Any other link is parsed as a scheme URI, whose action is
                    // stored for openNextPage, and the flow then continues with the 5142 customer
                    // info request.
                    if (AppSession.overlayLinkUrl.toLowerCase().startsWith("http")) {
                        AppHelper.openUrlInBrowser(LoginBaseActivity.this, AppSession.overlayLinkUrl);
                    } else {
                        parseSchemeUri(AppSession.overlayLinkUrl);
                        dialog.dismiss();
                        requestCustomerInfo();
                    }
                }
            });
            // Skipping takes the same continuation as a scheme link but leaves schemeAction
            // unchanged.
            dialog.setSkipButton(AppSession.overlayAppButtonText, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    requestCustomerInfo();
                    Analytics.trackClick("AP_OVERLAYS", "AA_USE_APP");
                }
            });
            dialog.show();
        } else {
            // 沒有疊圖資料，直接繼續
            requestNotificationSeqs();
        }
    }


    private void requestAccountInfo() {
        if (fetchingInfo) {
            return;
        }
        fetchingInfo = true;
        showProgressDialog("讀取資訊中...");
        JSONObject data = new JSONObject();
        JSONObject rootObj = new JSONObject();
        // The payload depends on the session. A full login sends the contract fields, a guest
        // login sends only the number, and with neither only osType is sent.
        try {
            // 加密資料
            if (AppSession.isLoggedIn()) {
                data.put("msisdn", AppSession.msisdn);
                data.put("isRX", AppSession.isRx ? "Y" : "N");
                data.put("companyId", AppSession.companyId);
                data.put("contractId", AppSession.contractId);
                data.put("projectEffectiveDate", AppSession.projectEffectiveDate);
                data.put("expiredDate", AppSession.expiredDate);
                data.put("custName", AppSession.custName);
            } else if (AppSession.isGuestLogin()) {
                data.put("msisdn", AppSession.msisdn);
            }
            data.put("osType", "2");
            String content = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString());
            rootObj.put("moduleName", "app");
            rootObj.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled in onResult under id 5161, which decides whether to open the next
        // page.
        ApiClient.sendRequest(5161, this, ApiUrls.getBannerUrl(), "POST", rootObj, null);
    }

    /**
     * Returns the first index that holds the given class, or 0 when the class is absent. For
     * example, MyPackageActivity.class gives 12, never 15, and MainActivity.class gives 0.
     */
    public static int getPageIndex(Class of) {
        int index = Arrays.asList(pageActivities).indexOf(of);
        return index < 0 ? 0 : index;
    }

    // 登入成功完成處理
    private void onLoginSuccess(LoginInfo loginInfo) {
        // Reached from a fresh 5004/5189 success or from the 5191 contract check. Unlike
        // proceedWithLogin, it stores the credentials and keeps the given response in loginInfo
        // before calling completeLogin.
        AppSession.password = secret;

        // 下載 token 大頭貼
        AppHelper.downloadPhoto(this, AppSession.sessionToken);
        saveCredentials(msisdn, pid, secret);

        // 儲存 loginInfo 供後續步驟使用
        this.loginInfo = loginInfo;

        // 完成登入處理
        completeLogin();
    }

    // 儲存登入憑證
    private void saveCredentials(String registeredId, String id, String pwd) {
        // Nothing is written when the number or the password is empty. The three values are stored
        // only when auto-login is on, but the logout flag is cleared whenever both are present.
        if (!registeredId.isEmpty() && !pwd.isEmpty()) {
            if (AppHelper.isAutoLogin(this)) {
                AppHelper.setMsisdn(this, registeredId);
                AppHelper.setPid(this, id);
                AppHelper.setPassword(this, pwd);
            }
            AppHelper.setLogout(this, false);
        }
    }

    // 解析 scheme uri
    private void parseSchemeUri(String overlayLinkUrl) {
        // The result goes into schemeAction and schemeActionParam for openNextPage. An empty link
        // returns at once and keeps the current values.
        if (overlayLinkUrl.isEmpty()) {
            return;
        }

        String action = "";
        String actionParam = "";
        try {
            Uri u = Uri.parse(overlayLinkUrl);
            // Only the app's own scheme supplies its own action and actionParam query values. Any
            // other scheme takes AppHelper's fallback pair, and any exception clears that fallback
            // pair along with both results.
            if (u != null && u.getScheme().equals("tstarcs")) {
                action = u.getQueryParameter("action");
                actionParam = u.getQueryParameter("actionParam");
            } else {
                action = AppHelper.fallbackAction;
                actionParam = AppHelper.fallbackActionParam;
            }
        } catch (Exception e) {
            // 解析失敗時清空 fallback
            AppHelper.fallbackAction = "";
            AppHelper.fallbackActionParam = "";
            action = "";
            actionParam = "";
        } finally {
            // The action is null when the link has no action query parameter or the fallback
            // action is null. In that case overlays are enabled again for the next login, and both
            // fields are blanked below.
            if (action == null) {
                showOverlays = "Y";
            }
        }
        if (action == null) {
            action = "";
            actionParam = "";
        }
        schemeAction = action;
        schemeActionParam = actionParam;
    }

    @Override
    public void onResult(int requestId, HttpResult result) {
        super.onResult(requestId, result);
        // Login replies: 5004 comes from loginWithCredentials and 5189 from startLogin. Both are
        // parsed with parseForced, and code 00000 means success.
        if (requestId == 5004 || requestId == 5189) {
            dismissProgressDialog();
            loginInProgress = false;

            LoginInfo resp = new LoginInfo();
            resp.parseForced(result.body, true);

            // 登入成功處理
            if (resp.code.equals("00000")) {
                // Only fresh successes update the cache time and JSON that isLoginCached reads
                // later.
                AppHelper.setLoginCacheTime(this, new Date().getTime());
                AppHelper.setLoginCacheJson(this, result.body);

                // 需要做資料轉移
                if (resp.migration) {
                    // Migration hands off to LoginMigrationActivity with the page and
                    // intentAction, so this activity does not finish the login itself.
                    AppSession.password = secret;

                    Intent intent = new Intent(this, LoginMigrationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", page);
                    bundle.putString("intentAction", intentAction);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                }

                // 需要選門號聚集
                if (AppHelper.IS_CONTRACT_LOGIN) {
                    // The reply is kept so the 5191 branch can pass it to onLoginSuccess once the
                    // contract check returns.
                    loginInfo = resp;
                    CustProfile custProfile = resp.custProfile;
                    requestContractInfo(custProfile.msisdn, custProfile.contractId);
                    return;
                }

                // 設定登入資料並完成登入流程
                onLoginSuccess(resp);
                return;
            }
            // title stays empty, so every dialog in this branch shows only the message.
            String title = "";
            String message = "";
            DialogInterface.OnClickListener positiveListener = null;
            // Any failure of a 5189 request ends the process once the dialog is confirmed. The
            // code-specific cases below are never reached for it.
            if (requestId == 5189) {
                showConfirmDialog(title, resp.message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishAllActivities();
                                System.exit(0);
                            }
                        });
                return;
            }
            // Code-specific outcomes for 5004 failures. 1001 opens the app's Google Play page.
            // 11230 shows TwmApplyDialog, but only when a service agreement link is configured.
            // 11233, 11237 and USER_20102 each open a web page and then end the process.
            if (resp.code.equals("1001")) {
                showConfirmDialog(title, resp.message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.oblemex.tstarcs"));
                                startActivity(browserIntent);
                                finishAllActivities();
                            }
                        });
                return;
            } else if (resp.code.equals("11230") && !AppHelper.appConfig.serviceAgreement.link.isEmpty()) {
                // show twm apply dialog
                TwmApplyDialog dialog = new TwmApplyDialog(this);
                dialog.show();
                return;
            } else if (resp.code.equals("11233")) {
                showConfirmAlert(title, resp.message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.openUrlInBrowser(LoginBaseActivity.this, ApiUrls.getPortingUrl(LoginBaseActivity.this));
                                finishAllActivities();
                                System.exit(0);
                            }
                        });
                return;
            } else if (resp.code.equals("11237")) {
                showConfirmAlert(title, resp.message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.openUrlInBrowser(LoginBaseActivity.this, ApiUrls.getAccountRegisterUrl(LoginBaseActivity.this));
                                finishAllActivities();
                                System.exit(0);
                            }
                        });
                return;
            } else if (resp.code.equals("USER_20102")) {
                showConfirmAlert(title, resp.message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.openUrlInBrowser(LoginBaseActivity.this, ApiUrls.getPrepaidLoginUrl(LoginBaseActivity.this));
                                finishAllActivities();
                                System.exit(0);
                            }
                        });
                return;
            }

            // Only LoginActivity gets these checks. The input field is cleared first. Then 11111
            // shows a plain alert and needCaptcha refreshes the captcha, and both stay on the
            // screen.
            if (this instanceof LoginActivity) {
                // 處理輸入欄位清除
                if (inputField != null) {
                    inputField.setText("");
                }

                if (resp.code.equals("11111")) {
                    showAlert(title, resp.message);
                    return;
                }

                if (resp.needCaptcha) {
                    ((LoginActivity) this).resetCaptcha();
                    return;
                }
            }

            // 重新導向登入頁面
            message = resp.message;
            // Every other failure sends the user back to LoginCheckMsisdnActivity on confirm and
            // closes the existing activities.
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(LoginBaseActivity.this, LoginCheckMsisdnActivity.class);
                    startActivity(intent);
                    finishAllActivities();
                }
            };

            showConfirmAlert(title, message, positiveListener);
        }
        else if (requestId == 5161) {
            // The next page opens only when AppSession.pendingNotice is empty after the reply is
            // parsed. Otherwise this screen stays.
            dismissProgressDialog();

            new HomeInfo().parse(result.body);

            if (AppSession.pendingNotice.isEmpty()) {
                openNextPage();
            }
            fetchingInfo = false;
        }
        else if (requestId == 5151) {
            // Only success matters here, so the data payload is ignored. The saved guest device
            // numbers are cleared on success, and requestAccountInfo runs either way.
            BaseResponse resp = new BaseResponse() {
                @Override
                protected void parseData(Object data) {
                }
            };
            resp.parse(result.body);

            if (resp.isSuccess()) {
                // 清除裝置序號
                AppHelper.clearGuestDeviceSeqs(this);
            }
            requestAccountInfo();
        }

        else if (requestId == 5191) {
            // Contract check reply. On success with isDeleted other than "Y", the login completes
            // with the loginInfo kept at the 5004/5189 step. A deleted account shows the server
            // message and logs out on confirm. A failed request shows its message with no
            // follow-up action.
            dismissProgressDialog();

            // 刪除訊息查詢
            BaseResponse resp = new BaseResponse() {
                @Override
                protected void parseData(Object data) {
                    if (data != null) {
                        JSONObject dt = (JSONObject) data;
                        deleteMessage = dt.optString("msg");
                        isDeleted = dt.optString("isDeleted");
                    }
                }
            };
            resp.parse(result.body);

            String title = "";
            String message = "";
            DialogInterface.OnClickListener listener = null;

            if (resp.isSuccess()) {
                if (!isDeleted.equals("Y")) {
                    // 登入成功
                    onLoginSuccess(loginInfo);
                    return;
                }

                // 已被刪除
                message = deleteMessage;
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutAndGoHome();
                    }
                };
            } else {
                message = resp.message;
            }
            showConfirmAlert(title, message, listener);
        }
        else if (requestId == 5142) {
            dismissProgressDialog();

            // Customer info reply, reached from the overlay dialog buttons. On 00000 the profile,
            // billing and flag fields are copied into loginInfo, and proceedWithLogin runs
            // completeLogin again, which now skips the overlay. If loginInfo is null, a success
            // does nothing.
            ProfileParser resp = new ProfileParser();
            resp.parse(result.body);

            if (resp.code.equals("00000")) {
                if (loginInfo != null) {
                    loginInfo.isRX = resp.rx;
                    loginInfo.custProfile = resp.custProfile;
                    loginInfo.billingInfo = resp.custInfoBrief;
                    loginInfo.userProfile = resp.userProfile;
                    loginInfo.oldBird5gExp = resp.oldBird5gExp;
                    loginInfo.rtQualify = resp.rtQualify;

                    proceedWithLogin();
                }
            } else {
                String title = "提醒";
                showAlert(title, resp.message);
            }
        }
    }

    // 驗證登入表單
    protected boolean validateLoginForm(String msisdn, String password, String code, String answer, EditText inputField) {
        // 檢查密碼
        if (password.isEmpty()) {
            // Checks run in this order and stop at the first failure, each with its own alert.
            showReminderAlert("請輸入密碼");
            return false;
        }

        // 檢查手機號碼格式
        if (!msisdn.matches("^09\\d{8}$")) {
            // The pattern needs exactly ten digits starting with 09. For example, 0912345678
            // passes, while 912345678 and 09123456789 fail.
            showAlert("提醒", "門號格式錯誤，請輸入為10碼數字且第一碼數字需為0");
            return false;
        }

        // 檢查驗證碼
        if (!code.equals(answer)) {
            // The typed code must equal the expected answer exactly, case included. Only this
            // failure clears the given input field.
            showErrorAlert("驗證碼錯誤，請重新輸入驗證碼");
            inputField.setText("");
            return false;
        }

        // 檢查網路
        if (!AppHelper.isNetworkAvailable(this)) {
            // The settings button opens the device settings. The other button has no listener.
            showDialogWithTwoButtons("提醒", "沒偵測到網路連線，請確認手機網路是否正常連線", "設定網路",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppHelper.openSettings(LoginBaseActivity.this);
                        }
                    }, null);
            return false;
        }

        // 檢查ASCII字符
        if (!AppHelper.isAscii(msisdn) || !AppHelper.isAscii(password)) {
            showReminderAlert("帳號密碼請使用半型字碼輸入");
            return false;
        }

        return true;
    }

    // 請求合約資訊
    protected void requestContractInfo(String id, String contractId) {
        // Sends the number and contract id for the contract check, and the reply returns as 5191.
        // languCode and osType are fixed values.
        showProgressDialog("讀取資訊中...");

        JSONObject data = new JSONObject();
        JSONObject rootObj = new JSONObject();

        try {
            data.put("msisdn", id);
            data.put("contractId", contractId);
            data.put("languCode", 4);
            data.put("osType", "2");
            String content = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString());

            rootObj.put("moduleName", "app");
            rootObj.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5191, this, ApiUrls.getQueryAccountUrl(), "POST", rootObj, null);
    }

    // 開始登入流程
    public void startLogin() {
        // All three credentials must already be set, and only loginWithCredentials sets them. So
        // this works only after loginWithCredentials has run on this instance.
        if (msisdn.isEmpty() || pid.isEmpty() || secret.isEmpty()) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        if (loginInProgress) {
            return;
        }
        // The flag is set before the cache check, so a cached login leaves it set.
        loginInProgress = true;

        // 檢查快取
        if (isLoginCached()) {
            // A valid cache skips the network and goes to proceedWithLogin with the cached
            // response.
            proceedWithLogin();
            return;
        }

        showProgressDialog("登入中...");

        JSONObject data = new JSONObject();
        JSONObject rootObj = new JSONObject();

        try {
            data.put("msisdn", msisdn);
            data.put("pid", pid);
            // The password is sent as the MD5 hex of the plain text and, as twmSecret, as the MD5
            // hex of its upper-cased form. Only this request adds agreement Y.
            data.put("secret", AppHelper.getMd5HexString(secret));
            data.put("agreement", "Y");
            data.put("twmSecret", AppHelper.getMd5HexString(secret.toUpperCase()));
            data.put("osType", "2");
            data.put("appVersion", DeviceInfo.getAppVersion());
            data.put("showOverlays", showOverlays);

            String content = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString());
            rootObj.put("moduleName", "app");
            rootObj.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onResult treats failures of this id differently from 5004: they end the process.
        ApiClient.sendRequest(5189, this, ApiUrls.getLogin6Url(), "POST", rootObj, null);
    }

    // 請求訪客裝置序號並登出
    public void requestNotificationSeqs() {
        // The stored guest device numbers are copied into a list. A null or empty store goes
        // straight to requestAccountInfo. Otherwise the numbers are sent for logout as request
        // 5151, whose reply also leads to requestAccountInfo.
        if (AppHelper.getGuestDeviceSeqs(MyApplication.getAppContext()) != null) {
            List<String> list = new ArrayList<>(AppHelper.getGuestDeviceSeqs(MyApplication.getAppContext()));
            if (list.size() < 1) {
                requestAccountInfo();
            } else {
                showProgressDialog("讀取資訊中...");
                JSONObject data = new JSONObject();
                JSONObject rootObj = new JSONObject();
                try {
                    // 加密資料
                    data.put("seqs", new JSONArray(list));
                    data.put("osType", "2");
                    data.put("osVersion", DeviceInfo.getOsVersion());
                    String content = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString());
                    rootObj.put("moduleName", "app");
                    rootObj.put("data", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiClient.sendRequest(5151, this, ApiUrls.getGuestLogoutDeviceUrl(), "POST", rootObj, null);
            }
        } else {
            requestAccountInfo();
        }
    }

    // 使用憑證登入
    protected void loginWithCredentials(String id, String userId, String password) {
        // The credentials are stored before any check, and nothing here rejects empty values.
        msisdn = id;
        pid = userId;
        secret = password;

        if (isFinishing()) {
            return;
        }

        if (loginInProgress) {
            return;
        }
        loginInProgress = true;

        // Same cache shortcut as startLogin. Otherwise the reply comes back as 5004, which, unlike
        // 5189, gets the code-specific error handling.
        if (isLoginCached()) {
            proceedWithLogin();
            return;
        }

        showProgressDialog("登入中...");

        JSONObject data = new JSONObject();
        JSONObject rootObj = new JSONObject();
        try {
            data.put("msisdn", msisdn);
            data.put("pid", pid);
            data.put("secret", AppHelper.getMd5HexString(secret));
            data.put("twmSecret", AppHelper.getMd5HexString(secret.toUpperCase()));
            data.put("osType", "2");
            data.put("appVersion", DeviceInfo.getAppVersion());
            data.put("showOverlays", showOverlays);
            String content = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString());
            rootObj.put("moduleName", "app");
            rootObj.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5004, this, ApiUrls.getLogin6Url(), "POST", rootObj, null);
    }

    // 請求客戶基本資訊
    protected void requestCustomerInfo() {
        // Needs loginInfo with a userProfile. Without one the method returns silently, and the
        // overlay path that called it goes no further.
        if (loginInfo == null || loginInfo.userProfile == null) {
            return;
        }

        showProgressDialog("讀取中...");

        JSONObject data = new JSONObject();
        JSONObject rootObj = new JSONObject();
        try {
            data.put("pid", loginInfo.userProfile.pid);
            data.put("msisdn", loginInfo.userProfile.msisdn);
            data.put("token", loginInfo.token);
            data.put("osType", "2");
            String content = AppHelper.aesEncrypt("1234567890abcdef", "1234567890abcdef", data.toString());
            rootObj.put("moduleName", "app");
            rootObj.put("data", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.sendRequest(5142, this, ApiUrls.getExtraData6Url(), "POST", rootObj, null);
    }

    // 檢查是否使用快取
    private boolean isLoginCached() {
        // The first value is added to the second and compared with the current time. For example,
        // with 600000 and a stored time of 1000000, the cache is used until the clock reaches
        // 1600000 ms. Either value below 1, or an empty JSON, disables the cache.
        long cachedTime = AppHelper.getLoginCacheDuration(this);
        long cacheTime = AppHelper.getLoginCacheTime(this);
        String cachedJson = AppHelper.getLoginCacheJson(this);

        if (cachedTime < 1 || cacheTime < 1 || cachedJson.isEmpty()) {
            return false;
        }

        LoginInfo cachedInfo = new LoginInfo();
        cachedInfo.parse(cachedJson);
        // loginInfo is replaced by the cached response before the expiry and number checks, so it
        // stays set even when this returns false.
        loginInfo = cachedInfo;

        if (cachedTime + cacheTime <= new Date().getTime()) {
            return false;
        }

        // The cache must also belong to the number being logged in, compared as an exact string.
        if (cachedInfo.userProfile == null || !msisdn.equals(cachedInfo.userProfile.msisdn)) {
            return false;
        }

        return true;
    }

    // 進行登入流程（使用快取或繼續請求）
    private void proceedWithLogin() {
        // Used for cached logins and after the 5142 reply. The credentials are not stored here,
        // but completeLogin stores them.
        if (loginInfo == null) {
            return;
        }

        AppSession.password = secret;

        // 下載 token 大頭貼
        AppHelper.downloadPhoto(this, AppSession.sessionToken);

        completeLogin();
    }

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取得登入後頁面代號
        try {
            Intent intent = getIntent();
            // A missing extras bundle throws here and is caught, which leaves page at 0. A bundle
            // without a page entry also gives 0.
            page = intent.getExtras().getInt("page");

            if (intent.getStringExtra("intentAction") != null) {
                intentAction = intent.getStringExtra("intentAction");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        try {
            if (extras != null) {
                // Scheme actions from the launching intent default to empty, and in openNextPage
                // they take priority over page.
                schemeAction = extras.getString("schemeAction", "");
                schemeActionParam = extras.getString("schemeActionParam", "");
            } else {
                schemeAction = "";
                schemeActionParam = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            schemeAction = "";
            schemeActionParam = "";
        }
    }

    // 暫停時隱藏鍵盤
    @Override
    public void onPause() {
        super.onPause();
        AppHelper.hideKeyboard(this, getCurrentFocus());
    }

    // 恢復時檢查螢幕寬度
    @Override
    public void onResume() {
        super.onResume();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        // A screen whose width is under 0.55 of its height gets the tall background. For example,
        // 1080×2340 gives about 0.46 and switches, while 1080×1920 gives 0.5625 and keeps the
        // default.
        double ratio = width / height;

        if (ratio < 0.55) {
            View layout = findViewById(com.oblemex.tstarcs.R.id.login_bg);
            if (layout != null) {
                layout.setBackgroundResource(com.oblemex.tstarcs.R.mipmap.bg_login_h);
            }
        }
    }

    // 完成登入流程
    protected void completeLogin() {
        // 儲存登入資料
        saveCredentials(msisdn, pid, secret);

        // 設定全域登入狀態
        AppSession.setLoginInfo(loginInfo);
        // Session state is set before showOverlayOrContinue, so the overlay and the follow-up
        // requests see a logged-in session.
        AppSession.loggedIn = true;

        // The first-login flag is cleared and the guide flag set. Later completed logins skip this
        // step unless the first-login flag is set again.
        if (AppHelper.isFtLogin(this)) {
            AppHelper.setFtLogin(this, false);
            AppHelper.setFtGuide(this, true);
        }

        AppHelper.setLoginState(this, true);
        AppHelper.setLogout(this, false);

        // 檢查疊圖（會在回調中決定是否開啟頁面）
        showOverlayOrContinue();

    }

    protected void openNextPage() {
        // All existing activities finish before the next one starts. A stored schemeAction wins.
        // Otherwise page picks the screen, and intentAction is passed along only when it is
        // non-empty.
        finishAllActivities();

        // 如果有 schemeAction，處理 scheme URI
        if (!schemeAction.isEmpty()) {
            AppHelper.navigateTo(this, schemeAction, schemeActionParam, true);
        } else {
            Intent intent;
            if (intentAction.isEmpty()) {
                intent = new Intent(this, pageActivities[page]);
            } else {
                intent = new Intent(this, pageActivities[page]);
                intent.putExtra("intentAction", intentAction);
            }
            startActivity(intent);
        }
    }

    // 切換密碼可見性
    protected void togglePasswordVisibility(EditText editText, ImageView toggleButton) {
        // A null transformation means the text is shown plainly. So one tap masks it and shows
        // ic_visibility, and the next tap unmasks it and shows ic_visibility_off.
        if (editText.getTransformationMethod() == null) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
            toggleButton.setImageResource(com.oblemex.tstarcs.R.drawable.ic_visibility);
        } else {
            editText.setTransformationMethod(null);
            toggleButton.setImageResource(com.oblemex.tstarcs.R.drawable.ic_visibility_off);
        }
    }
}
