/*
 * Builds REST endpoint URLs and stores other URLs that the app receives while running. Each
 * no-argument getter returns a string. A base getter returns a literal that ends in '/', and a
 * leaf getter adds a bare segment to one of those bases, so most results come from two string
 * joins. The methods that take a Context share state only through keys in the default
 * SharedPreferences. Every setter writes with commit, and all of them except setSsoTokenUrl ignore
 * empty input. Each getter returns its default when the key has never been written.
 */
package app.util;

import android.content.Context;
import android.preference.PreferenceManager;

// Service endpoint URLs, plus URLs received at runtime and kept in the default shared preferences.
public abstract class ApiUrls {

  /**
   * The path /TAG/rest/crm/5g/ is written out in full instead of being built from getCrmBaseUrl,
   * so editing that getter does not move this one. getExpActivateUrl and getEarlybirdUrl add their
   * segments to this prefix.
   */
  public static synchronized String get5gBaseUrl () {
    return ("https://api.example/TAG" + "/rest/crm/5g/");
  }

  /**
   * Shared prefix for the choose, cancel and apply leaves. The trailing '/' lets each leaf add a
   * bare segment with no separator of its own, for example /TAG/rest/vas/ + choose gives
   * /TAG/rest/vas/choose after the host.
   */
  public static synchronized String getVasBaseUrl () {
    return ("https://api.example/TAG" + "/rest/vas/");
  }

  /**
   * Builds on getCrmBaseUrl, not on get5gBaseUrl: /TAG/rest/crm/ + 5g/oldbird gives
   * /TAG/rest/crm/5g/oldbird, with no trailing slash. getOldbirdApplyUrl and getOldbirdCancelUrl
   * do not build on this getter; they spell out 5g/oldbird/ again, so a change here does not reach
   * them.
   */
  public static synchronized String getOldbirdBaseUrl () {
    return (getCrmBaseUrl() + "5g/oldbird");
  }

  /**
   * Trace: get5gBaseUrl gives /TAG/rest/crm/5g/, and adding exp/activate gives
   * /TAG/rest/crm/5g/exp/activate after the host.
   */
  public static synchronized String getExpActivateUrl () {
    return (get5gBaseUrl() + "exp/activate");
  }

  public static synchronized String getCgcUrl () {
    return (getCmsBaseUrl() + "cgc");
  }

  /**
   * Uses the top-level /rest/ebill/ prefix, not the bill or payment sub-prefixes that other ebill
   * leaves use.
   */
  public static synchronized String getEsbillMemberApplyUrl () {
    return (getEbillBaseUrl() + "esbillMemberApply");
  }

  public static synchronized String getVasChooseUrl () {
    return (getVasBaseUrl() + "choose");
  }

  public static synchronized String getVasCancelUrl () {
    return (getVasBaseUrl() + "cancel");
  }

  public static synchronized String getVasApplyUrl () {
    return (getVasBaseUrl() + "apply");
  }

  public static synchronized String getBarcodeUrl () {
    return(getBillingBaseUrl() + "barcode");
  }

  /**
   * Result is /TAG/rest/ebill/payment/history after the host.
   */
  public static synchronized String getEbillPaymentHistoryUrl () {
    return (getEbillPaymentBaseUrl() + "history");
  }

  public static synchronized String getOnNetOffNetUrl () {
    return (getCrmBaseUrl() + "onNetOffNet");
  }

  /**
   * The resend and verify leaves both sit under msisdn/otp/ of the user base. Only the final
   * segment differs.
   */
  public static synchronized String getMsisdnOtpResendUrl () {
    return (getUserBaseUrl() + "msisdn/otp/resend");
  }

  /**
   * getOttVasUrl is declared further down. Static methods can be called whatever their order in
   * the file, so the position has no effect. The result is /TAG/rest/vas/ott/svc6_0.
   */
  public static synchronized String getOttSvc6Url () {
    return (getOttVasUrl() + "svc6_0");
  }

  public static synchronized String getLogin6Url () {
    return (getUserBaseUrl() + "login6");
  }

  public static synchronized String getLocationBaseUrl () {
    return ("https://api.example/TAG" + "/rest/location/");
  }

  /**
   * Returns the empty string when no value has been stored under this key.
   */
  public static String getSsoTokenUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("ssoTokenUrl", "");
  }

  /**
   * Has no empty-input check, unlike every other setter here, so an empty string replaces a stored
   * value. commit writes the preferences file synchronously on the calling thread before the
   * method returns.
   */
  public static void setSsoTokenUrl (Context context, String url) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ssoTokenUrl", url).commit();
  }

  /**
   * A complete literal, not getVasBaseUrl() + "ott/". The two give the same prefix now, but
   * editing one does not change the other.
   */
  public static synchronized String getOttVasUrl () {
    return ("https://api.example/TAG" + "/rest/vas/ott/");
  }

  public static synchronized String getReplyIssueReadUrl () {
    return (getCrmBaseUrl() + "replyIssueRead");
  }

  public static synchronized String getDeleteAccountUrl () {
    return (getTappBaseUrl() + "deleteAccount");
  }

  public static synchronized String getWifiInfoUrl () {
    return (getCmsWifiBaseUrl() + "info");
  }

  /**
   * The tsp base serves the roaming and rate-plan leaves: cancelDailyRoaming, changeRoamingStatus,
   * roamingDaysChange, roamingAppliedList, rateplanStatus and getDailyRoamingCancelMessage.
   */
  public static synchronized String getCancelDailyRoamingUrl () {
    return (getTspBaseUrl() + "cancelDailyRoaming");
  }

  public static synchronized String getEbillBillTypeUrl () {
    return (getEbillBillBaseUrl() + "type");
  }

  public static synchronized String getChangeMailAddressUrl () {
    return (getEbillBaseUrl() + "changeMailAddress");
  }

  public static synchronized String getAnnualPayQueryUrl () {
    return (getAnnualPayBaseUrl() + "query");
  }

  /**
   * The xws base is shared with getQueryProjectAgreementUrl. getChangeServiceStatusUrl reaches the
   * same prefix through getHostUrl instead.
   */
  public static synchronized String getChangeBillAddressUrl () {
    return (getXwsBaseUrl() + "changeBillAddress");
  }

  /**
   * Points at a separate event host, not the API host, and is a complete literal. Changes to
   * getHostUrl or to any base getter leave it as it is. getUbaPageInsertUrl is built the same way.
   */
  public static synchronized String getUbaActionInsertUrl () {
    return ("https://events.example/event/ubaActionInsert");
  }

  public static synchronized String getCategoryListUrl () {
    return (getCategoryUrl() + "list");
  }

  /**
   * Result is /TAG/rest/billing/bill/info/byContract after the host.
   */
  public static synchronized String getBillInfoByContractUrl () {
    return (getBillInfoBaseUrl() + "byContract");
  }

  public static synchronized String getMigrationUrl () {
    return (getUserBaseUrl() + "migration");
  }

  /**
   * getHostUrl has no trailing slash, so this method adds "/TAG" itself and then a path that
   * begins with '/'. The result has the same shape a /rest/directDebit/ base getter would produce.
   * No such base exists, so getDirectDebitQueryUrl has to be edited in step with this one.
   */
  public static synchronized String getDirectDebitSubmitUrl () {
    return (getHostUrl() + "/TAG" + "/rest/directDebit/submit");
  }

  public static synchronized String getKeywordBaseUrl () {
    return ("https://api.example/TAG" + "/rest/keyword/");
  }

  public static synchronized String getBlBaseUrl () {
    return ("https://api.example/TAG" + "/rest/bl/");
  }

  /**
   * Appends add to the cms issue prefix, giving /TAG/rest/cms/issue/add.
   */
  public static synchronized String getIssueAddUrl () {
    return (getCmsIssueBaseUrl() + "add");
  }

  public static synchronized String getCmsIssueBaseUrl () {
    return ("https://api.example/TAG" + "/rest/cms/issue/");
  }

  /**
   * Returns the same string as getUserBaseUrl, but as its own literal. Only getInactiveUrl builds
   * on it, so changing either base affects only its own leaves.
   */
  public static synchronized String getUserApiBaseUrl () {
    return ("https://api.example/TAG" + "/rest/user/");
  }

  public static synchronized String getQueryProjectAgreementUrl () {
    return (getXwsBaseUrl() + "queryProjectAgreement");
  }

  public static synchronized String getPfsMgmtUrl () {
    return (getPfsUrl() + "mgmt");
  }

  /**
   * Three wifi prefixes exist. /rest/wifi/ serves query and cancel, /rest/cms/wifi/ serves info,
   * and /rest/crm/wifi/ serves the apply request. A new wifi leaf has to use the base that matches
   * its service path.
   */
  public static synchronized String getWifiQueryUrl () {
    return (getWifiBaseUrl() + "query");
  }

  public static synchronized String getCategoryUrl () {
    return ("https://api.example/TAG" + "/rest/category/");
  }

  public static synchronized String getDcbCouponBaseUrl () {
    return ("https://api.example/TAG" + "/rest/dcb/coupon/");
  }

  public static synchronized String getEbillPaymentBaseUrl () {
    return ("https://api.example/TAG" + "/rest/ebill/payment/");
  }

  public static synchronized String getTappBaseUrl () {
    return ("https://api.example/TAG" + "/rest/tapp/");
  }

  public static synchronized String getBillingUnbillBaseUrl () {
    return ("https://api.example/TAG" + "/rest/billing/unbill/");
  }

  public static synchronized String getCrmRoamingBaseUrl () {
    return ("https://api.example/TAG" + "/rest/crm/roaming/");
  }

  public static synchronized String getXwsBaseUrl () {
    return ("https://api.example/TAG" + "/rest/xws/");
  }

  public static synchronized String getKeywordRecordUrl () {
    return (getKeywordBaseUrl() + "record");
  }

  public static synchronized String getKeywordListUrl () {
    return (getKeywordBaseUrl() + "list");
  }

  /**
   * Returns the empty string until setClubZone has stored a non-empty value.
   */
  public static String getClubZone (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("TclubZone", "");
  }

  /**
   * Empty input returns before preferences are touched. A stored value therefore survives an empty
   * update and cannot be cleared through this method. A null argument throws NullPointerException
   * at isEmpty, before anything is written.
   */
  public static void setClubZone (Context context, String clubZone) {
    if (clubZone.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TclubZone", clubZone).commit();
  }

  public static synchronized String getPfsUrl () {
    return ("https://api.example/TAG" + "/rest/pfs/");
  }

  public static synchronized String getCmsMgmUrl () {
    return (getCmsBaseUrl() + "mgm");
  }

  public static synchronized String getRegisterUrl () {
    return (getUserBaseUrl() + "register");
  }

  /**
   * The cms base serves cgc, mgm, device5G and getPhoneModelInfo. The issue, wifi, roaming and cmp
   * paths under /rest/cms/ have separate literal bases.
   */
  public static synchronized String getCmsBaseUrl () {
    return ("https://api.example/TAG" + "/rest/cms/");
  }

  public static synchronized String getInactiveUrl () {
    return (getUserApiBaseUrl() + "inactive");
  }

  /**
   * The dcb base serves updateSwitchStatus, quota/query_6 and updateQuota. Coupon paths use their
   * own literal, /rest/dcb/coupon/, instead of adding to this one.
   */
  public static synchronized String getDcbBaseUrl () {
    return ("https://api.example/TAG" + "/rest/dcb/");
  }

  public static synchronized String getMessageQueryUrl () {
    return (getMessageBaseUrl() + "query");
  }

  /**
   * This plain /rest/roaming/ base serves only greeting and country. Other roaming calls go
   * through the crm, cms or tsp bases.
   */
  public static synchronized String getRoamingBaseUrl () {
    return ("https://api.example/TAG" + "/rest/roaming/");
  }

  public static synchronized String getEbillBillBaseUrl () {
    return ("https://api.example/TAG" + "/rest/ebill/bill/");
  }

  public static synchronized String getChangeRoamingStatusUrl () {
    return (getTspBaseUrl() + "changeRoamingStatus");
  }

  public static synchronized String getCmsWifiBaseUrl () {
    return ("https://api.example/TAG" + "/rest/cms/wifi/");
  }

  public static synchronized String getLocationListUrl () {
    return (getLocationBaseUrl() + "list");
  }

  public static synchronized String getRoamingDaysChangeUrl () {
    return (getTspBaseUrl() + "roamingDaysChange");
  }

  public static String getLineUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("Line", "");
  }

  public static void setLineUrl (Context context, String lineUrl) {
    if (lineUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Line", lineUrl).commit();
  }

  /**
   * Most user-account leaves hang off this base: OTP, login6, register, migration, pid/check,
   * profile, the secret and forgetpw paths, and extra/data6.
   */
  public static synchronized String getUserBaseUrl () {
    return ("https://api.example/TAG" + "/rest/user/");
  }

  public static String getOrderSearchUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("OrderSearchUrl", "");
  }

  public static void setOrderSearchUrl (Context context, String orderSearchUrl) {
    if (orderSearchUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("OrderSearchUrl", orderSearchUrl).commit();
  }

  /**
   * Stores the value under DirectDebitUrl. The directDebit query and submit getters in this class
   * do not read this key; they build their paths from getHostUrl.
   */
  public static void setDirectDebitUrl (Context context, String directDebitUrl) {
    if (directDebitUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DirectDebitUrl", directDebitUrl).commit();
  }

  public static synchronized String getEbillBaseUrl () {
    return ("https://api.example/TAG" + "/rest/ebill/");
  }

  public static synchronized String getPidCheckUrl () {
    return (getUserBaseUrl() + "pid/check");
  }

  public static synchronized String getAddIssueAgainUrl () {
    return (getCrmBaseUrl() + "addIssueAgain");
  }

  public static synchronized String getMessageReadUrl () {
    return (getMessageBaseUrl() + "read");
  }

  public static synchronized String getWifiCancelUrl () {
    return (getWifiBaseUrl() + "cancel");
  }

  /**
   * Uses a different host and a /restful/ segment instead of /rest/. getAppVersionInfoUrl is the
   * only leaf here built on it.
   */
  public static synchronized String getAmsBaseUrl () {
    return ("https://versions.example/AMSWEB" + "/restful/");
  }

  /**
   * Trace: getHostUrl gives the host, then /TAG and /rest/directDebit/query are added to give the
   * host followed by /TAG/rest/directDebit/query.
   */
  public static synchronized String getDirectDebitQueryUrl () {
    return (getHostUrl() + "/TAG" + "/rest/directDebit/query");
  }

  public static synchronized String getDeviceLogoutUrl () {
    return (getDeviceBaseUrl() + "logout");
  }

  public static synchronized String getMessageBaseUrl () {
    return ("https://api.example/TAG" + "/rest/message/");
  }

  /**
   * Like the other stored-URL getters, it returns an empty string when nothing has been saved, so
   * callers can tell "not yet received" apart from a real URL.
   */
  public static String getYoutube (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("Youtube", "");
  }

  public static void setYoutube (Context context, String youtube) {
    if (youtube.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Youtube", youtube).commit();
  }

  public static synchronized String getEmailOtpSendUrl () {
    return (getUserBaseUrl() + "email/otp/send");
  }

  public static synchronized String getQueryIssueUrl () {
    return (getCrmBaseUrl() + "queryIssue");
  }

  /**
   * Builds a fixed crm wifi path. getWifiApplyUrl(Context) instead returns a URL that was stored
   * at runtime.
   */
  public static synchronized String getWifiApplyRequestUrl () {
    return (getCrmWifiBaseUrl() + "apply");
  }

  public static synchronized String getCrmWifiBaseUrl () {
    return ("https://api.example/TAG" + "/rest/crm/wifi/");
  }

  public static synchronized String getExtraData6Url () {
    return (getUserBaseUrl() + "extra/data6");
  }

  public static synchronized String getBillingCustListUrl () {
    return (getBillingCustBaseUrl() + "list");
  }

  /**
   * getOtpVerifyUrl further down returns the identical string, /TAG/rest/user/msisdn/otp/verify.
   * The two are written separately, so an edit to one does not reach the other.
   */
  public static synchronized String getMsisdnOtpVerifyUrl () {
    return (getUserBaseUrl() + "msisdn/otp/verify");
  }

  public static String getBonusUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("mytstarBonusUrl", "");
  }

  public static void setBonusUrl (Context context, String bonusUrl) {
    if (bonusUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mytstarBonusUrl", bonusUrl).commit();
  }

  /**
   * Has neither a trailing slash nor /TAG, unlike the base getters. Callers add "/TAG" and a path
   * that starts with '/', as getBankListUrl does with /TAG/rest/bank/list.
   */
  public static synchronized String getHostUrl () {
    return ("https://api.example");
  }

  /**
   * Gives /TAG/rest/crm/5g/oldbird/apply. The cancel variant below differs only in its final
   * segment.
   */
  public static synchronized String getOldbirdApplyUrl () {
    return (getCrmBaseUrl() + "5g/oldbird/apply");
  }

  public static synchronized String getOldbirdCancelUrl () {
    return (getCrmBaseUrl() + "5g/oldbird/cancel");
  }

  public static synchronized String getBillingCustBaseUrl () {
    return ("https://api.example/TAG" + "/rest/billing/cust/");
  }

  public static synchronized String getRoamingGreetingUrl () {
    return (getRoamingBaseUrl() + "greeting");
  }

  public static synchronized String getMessageDeleteUrl () {
    return (getMessageBaseUrl() + "delete");
  }

  /**
   * Guest device leaves sit under /rest/tapp/guest/. That prefix is a literal of its own, not
   * getTappBaseUrl() + "guest/".
   */
  public static synchronized String getGuestUpdateDeviceUrl () {
    return (getGuestBaseUrl() + "updateDevice");
  }

  public static synchronized String getCmsDevice5gUrl () {
    return (getCmsBaseUrl() + "device5G");
  }

  public static synchronized String getOtpVerifyUrl () {
    return (getUserBaseUrl() + "msisdn/otp/verify");
  }

  /**
   * The widest base in the class. Issue, roaming status, onNetOffNet, volte and the 5g oldbird
   * paths all add to /TAG/rest/crm/.
   */
  public static synchronized String getCrmBaseUrl () {
    return ("https://api.example/TAG" + "/rest/crm/");
  }

  /**
   * Gives a leaf with no trailing slash. Paths below profile need getUserProfileBaseUrl, which
   * does end in '/'.
   */
  public static synchronized String getUserProfileUrl () {
    return (getUserBaseUrl() + "profile");
  }

  /**
   * Used by getProfileChangeUrl: /TAG/rest/user/profile/ + change gives
   * /TAG/rest/user/profile/change.
   */
  public static synchronized String getUserProfileBaseUrl () {
    return ("https://api.example/TAG" + "/rest/user/profile/");
  }

  /**
   * Writes the key that getAccountLoginUrl reads further down, so the pair shares one stored
   * value.
   */
  public static void setAccountLoginUrl (Context context, String accountLoginUrl) {
    if (accountLoginUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("twmLoginUrl", accountLoginUrl).commit();
  }

  public static synchronized String getEmallCategoryUrl () {
    return (getEmallBaseUrl() + "getCategory");
  }

  public static synchronized String getCmsRoamingApplyUrl () {
    return (getCmsRoamingBaseUrl() + "apply");
  }

  public static synchronized String getRoamingAppliedListUrl () {
    return (getTspBaseUrl() + "roamingAppliedList");
  }

  /**
   * Produces the same string as getXwsBaseUrl() + "changeServiceStatus", but starts from
   * getHostUrl. Changing the xws base literal does not affect it.
   */
  public static synchronized String getChangeServiceStatusUrl () {
    return (getHostUrl() + "/TAG" + "/rest/xws/changeServiceStatus");
  }

  public static synchronized String getPhoneModelInfoUrl () {
    return (getCmsBaseUrl() + "getPhoneModelInfo");
  }

  public static synchronized String getMcBaseUrl () {
    return ("https://api.example/TAG" + "/rest/mc/");
  }

  public static synchronized String getGuestBaseUrl () {
    return ("https://api.example/TAG" + "/rest/tapp/guest/");
  }

  public static synchronized String getTspBaseUrl () {
    return ("https://api.example/TAG" + "/rest/tsp/");
  }

  /**
   * Returns a URL stored at runtime. It is unrelated to getWifiApplyRequestUrl, which builds a
   * fixed crm wifi path.
   */
  public static String getWifiApplyUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("wifiApplyUrl", "");
  }

  public static void setWifiApplyUrl (Context context, String wifiApplyUrl) {
    if (wifiApplyUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wifiApplyUrl", wifiApplyUrl).commit();
  }

  public static String getAccountLoginUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("twmLoginUrl", "");
  }

  public static synchronized String getVolteCheckUrl () {
    return (getTappBaseUrl() + "volteCheck");
  }

  public static void setAndroidManageUrl (Context context, String androidManageUrl) {
    if (androidManageUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("androidManageUrl", androidManageUrl).commit();
  }

  public static void setWifiOverviewUrl (Context context, String wifiOverviewUrl) {
    if (wifiOverviewUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("wifiOverviewUrl", wifiOverviewUrl).commit();
  }

  public static synchronized String getDeviceRegisterUrl () {
    return (getDeviceBaseUrl() + "register");
  }

  public static String getAccountChangePassUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("twmChangePassUrl", "");
  }

  public static void setAccountChangePassUrl (Context context, String accountChangePassUrl) {
    if (accountChangePassUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("twmChangePassUrl", accountChangePassUrl).commit();
  }

  /**
   * Trace: the other host with /AMSWEB/restful/ + appVersionInfo gives a path ending in
   * /AMSWEB/restful/appVersionInfo.
   */
  public static synchronized String getAppVersionInfoUrl () {
    return (getAmsBaseUrl() + "appVersionInfo");
  }

  /**
   * The final segment is usageVolNew, not the method's name, so searching for the path by the
   * method name will not find it.
   */
  public static synchronized String getUsageVolUrl () {
    return (getBillingUnbillBaseUrl() + "usageVolNew");
  }

  /**
   * A literal /rest/crm/annualPay/ prefix that getAnnualPayQueryUrl and getAnnualPayCheckUrl
   * share. It is not built from getCrmBaseUrl.
   */
  public static synchronized String getAnnualPayBaseUrl () {
    return ("https://api.example/TAG" + "/rest/crm/annualPay/");
  }

  public static synchronized String getGuestLogoutDeviceUrl () {
    return (getGuestBaseUrl() + "logoutDevice");
  }

  public static synchronized String getQueryPushTypeUrl () {
    return (getDeviceBaseUrl() + "queryPushType");
  }

  public static synchronized String getCmsRoamingBaseUrl () {
    return ("https://api.example/TAG" + "/rest/cms/roaming/");
  }

  public static String getCustomerIssueHistoryUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("customerIssueHistoryUrl", "");
  }

  /**
   * Same rule as the other guarded setters: empty input leaves the key unchanged, and a non-empty
   * value replaces it with a synchronous commit.
   */
  public static void setCustomerIssueHistoryUrl (Context context, String customerIssueHistoryUrl) {
    if (customerIssueHistoryUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("customerIssueHistoryUrl", customerIssueHistoryUrl).commit();
  }

  public static String getAccountRegisterUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("TWMRegisterUrl", "");
  }

  public static void setAccountRegisterUrl (Context context, String accountRegisterUrl) {
    if (accountRegisterUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TWMRegisterUrl", accountRegisterUrl).commit();
  }

  public static synchronized String getSecretChangeUrl () {
    return (getUserBaseUrl() + "secret/change");
  }

  public static synchronized String getSecretSetUrl () {
    return (getUserBaseUrl() + "secret/set");
  }

  public static synchronized String getWifiBaseUrl () {
    return ("https://api.example/TAG" + "/rest/wifi/");
  }

  public static String getFbUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("FB", "");
  }

  public static void setFbUrl (Context context, String fbUrl) {
    if (fbUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FB", fbUrl).commit();
  }

  public static synchronized String getQueryRoamingStatusUrl () {
    return (getCrmBaseUrl() + "queryRoamingStatus");
  }

  public static synchronized String getBlListUrl () {
    return (getBlBaseUrl() + "list");
  }

  public static String getIgUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("IG", "");
  }

  public static void setIgUrl (Context context, String igUrl) {
    if (igUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IG", igUrl).commit();
  }

  public static synchronized String getCmsCmpBaseUrl () {
    return ("https://api.example/TAG" + "/rest/cms/cmp/");
  }

  public static synchronized String getZipcodeBaseUrl () {
    return ("https://api.example/TAG" + "/rest/zipcode/");
  }

  public static synchronized String getZipcodeListUrl () {
    return (getZipcodeBaseUrl() + "list");
  }

  public static String getPrepaidLoginUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("PrepaidLoginUrl", "");
  }

  public static void setPrepaidLoginUrl (Context context, String prepaidLoginUrl) {
    if (prepaidLoginUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PrepaidLoginUrl", prepaidLoginUrl).commit();
  }

  public static synchronized String getCouponQuotaUrl () {
    return (getDcbCouponBaseUrl() + "quota");
  }

  /**
   * Stores a URL under its own key. It has no link to getBlBaseUrl or getBlListUrl, which build
   * fixed paths.
   */
  public static void setBlUrl (Context context, String blUrl) {
    if (blUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BLurl", blUrl).commit();
  }

  /**
   * Gives /TAG/rest/cms/cmp/banner6_0 after the host.
   */
  public static synchronized String getBannerUrl () {
    return (getCmsCmpBaseUrl() + "banner6_0");
  }

  public static synchronized String getBillInfoBaseUrl () {
    return ("https://api.example/TAG" + "/rest/billing/bill/info/");
  }

  public static synchronized String getGuestRegisterDeviceUrl () {
    return (getGuestBaseUrl() + "registerDevice");
  }

  /**
   * The segment carries a version suffix, forgetpw/verify6, so the server path changes only when
   * this string is edited.
   */
  public static synchronized String getForgetPwVerifyUrl () {
    return (getUserBaseUrl() + "forgetpw/verify6");
  }

  public static synchronized String getProfileChangeUrl () {
    return (getUserProfileBaseUrl() + "change");
  }

  public static synchronized String getUpdateSwitchStatusUrl () {
    return (getDcbBaseUrl() + "updateSwitchStatus");
  }

  public static synchronized String getRateplanStatusUrl () {
    return (getTspBaseUrl() + "rateplanStatus");
  }

  public static synchronized String getQueryAccountUrl () {
    return (getTappBaseUrl() + "queryAccount");
  }

  /**
   * Gives the same string as getTspBaseUrl() + "queryTicket", but is built from getHostUrl, as
   * getQueryServiceStatusUrl is.
   */
  public static synchronized String getQueryTicketUrl () {
    return (getHostUrl() + "/TAG" + "/rest/tsp/queryTicket");
  }

  public static synchronized String getQueryServiceStatusUrl () {
    return (getHostUrl() + "/TAG" + "/rest/tsp/queryServiceStatus");
  }

  public static synchronized String getRoamingNextUrl () {
    return (getCrmRoamingBaseUrl() + "next");
  }

  /**
   * Appends quota/query_6 to the dcb base, so the result is /TAG/rest/dcb/quota/query_6.
   */
  public static synchronized String getQuotaQuery6Url () {
    return (getDcbBaseUrl() + "quota/query_6");
  }

  public static synchronized String getUpdatePushTypeUrl () {
    return (getDeviceBaseUrl() + "updatePushType");
  }

  public static synchronized String getRoamingCountryUrl () {
    return (getRoamingBaseUrl() + "country");
  }

  /**
   * Writes /TAG and the rest of the path as one literal instead of the separate "/TAG" piece other
   * host-based getters use. The resulting string has the same form.
   */
  public static synchronized String getBankListUrl () {
    return (getHostUrl() + "/TAG/rest/bank/list");
  }

  public static synchronized String getDailyRoamingCancelMessageUrl () {
    return (getTspBaseUrl() + "getDailyRoamingCancelMessage");
  }

  public static synchronized String getUpdateQuotaUrl () {
    return (getDcbBaseUrl() + "updateQuota");
  }

  public static synchronized String getSetProfilePicUrl () {
    return (getMcBaseUrl() + "setProfilePic");
  }

  public static synchronized String getUbaPageInsertUrl () {
    return ("https://events.example/event/ubaPageInsert");
  }

  public static synchronized String getDoBankUrl () {
    return (getHostUrl() + "/TAG/rest/payment/doBank");
  }

  /**
   * The server segment is getFuncStatus2, which differs from the method name.
   */
  public static synchronized String getFuncStatusUrl () {
    return (getTappBaseUrl() + "getFuncStatus2");
  }

  public static synchronized String getDoVolteProcessUrl () {
    return (getCrmBaseUrl() + "doVolteProcess");
  }

  public static synchronized String getActivationBaseUrl () {
    return ("https://api.example/TAG" + "/rest/activation/");
  }

  public static synchronized String getActivationExecuteUrl () {
    return (getActivationBaseUrl() + "execute");
  }

  /**
   * A separate literal, not getActivationBaseUrl() + "status/". The two happen to line up now but
   * do not depend on each other.
   */
  public static synchronized String getActivationStatusBaseUrl () {
    return ("https://api.example/TAG" + "/rest/activation/status/");
  }

  public static synchronized String getActivationStatusCheckUrl () {
    return (getActivationStatusBaseUrl() + "check");
  }

  public static synchronized String getDeviceBaseUrl () {
    return ("https://api.example/TAG" + "/rest/device/");
  }

  public static synchronized String getBillingBaseUrl () {
    return ("https://api.example/TAG" + "/rest/billing/");
  }

  public static synchronized String getEmallBaseUrl () {
    return ("https://api.example/TAG" + "/rest/emall/");
  }

  public static synchronized String getAnnualPayCheckUrl () {
    return (getAnnualPayBaseUrl() + "check");
  }

  public static String getPortingUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("TWMPortingUrl", "");
  }

  public static void setPortingUrl (Context context, String portingUrl) {
    if (portingUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TWMPortingUrl", portingUrl).commit();
  }

  public static synchronized String getEarlybirdUrl () {
    return (get5gBaseUrl() + "earlybird");
  }

  /**
   * Returns the value stored by setRoamingOverviewUrl, or an empty string before any non-empty
   * value has been saved.
   */
  public static String getRoamingOverviewUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("roamingOverviewUrl", "");
  }

  public static void setRoamingOverviewUrl (Context context, String roamingOverviewUrl) {
    if (roamingOverviewUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("roamingOverviewUrl", roamingOverviewUrl).commit();
  }

  public static String getRoamingApplyUrl (Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("roamingApplyUrl", "");
  }

  public static void setRoamingApplyUrl (Context context, String roamingApplyUrl) {
    if (roamingApplyUrl.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("roamingApplyUrl", roamingApplyUrl).commit();
  }

  /**
   * The only preference method declared synchronized. It locks ApiUrls.class, which orders it only
   * against the other synchronized static methods here. The unsynchronized setters that write the
   * same preferences file are not ordered against it.
   */
  public static synchronized void setVasMemExpan (Context context, String vasMemExpan) {
    if (vasMemExpan.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("VasMemExpan", vasMemExpan).commit();
  }

  public static String getApplyMsisdnUrl(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("ApplyMsisdnUrl", "");
  }

  public static void setApplyMsisdnUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ApplyMsisdnUrl", url).commit();
  }

  public static void setCsUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("CSUrl", url).commit();
  }

  public static void setDcbQuotaUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dcbQuotaUrl", url).commit();
  }

  public static void setCouponUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mytstarCouponUrl", url).commit();
  }

  /**
   * Reads the key that setCouponUrl writes just above.
   */
  public static String getCouponUrl(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("mytstarCouponUrl", "");
  }

  public static void setElectronicInvoiceUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("electronicInvoiceUrl", url).commit();
  }

  /**
   * The only getter whose default is not empty. Until setElectronicInvoiceUrl stores a non-empty
   * value, it returns the built-in portal address.
   */
  public static String getElectronicInvoiceUrl(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString("electronicInvoiceUrl", "https://portal.example/CWS/electronicInvoice.php");
  }

  public static void setFastPayUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FastPay", url).commit();
  }

  public static void setShoppingCartUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("shoppingCartUrl", url).commit();
  }

  public static void setFaqUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FAQ", url).commit();
  }

  /**
   * Like the setters just above it, this one ignores empty input, replaces any stored value with a
   * non-empty one, and finishes the write through commit before it returns.
   */
  public static void setDcbEarlyPayUrl(Context context, String url) {
    if (url.isEmpty()) return;
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dcbEarlyPayUrl", url).commit();
  }

}
