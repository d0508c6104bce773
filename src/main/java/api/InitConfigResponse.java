/*
 * Reads the initConfig object of the settings reply into two long timing values and a set of text
 * links. parseData, which overrides BaseResponse, first resets every field to its default and then
 * fills only what the block provides. A reply that lacks the block therefore leaves a fully blank
 * object rather than values left over from an earlier parse.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * The "initConfig" block of the settings reply (5003, the same body AppConfig reads): login cache
 * and banner timing, and the web links the app keeps in its preferences.
 */
public class InitConfigResponse extends BaseResponse {

    /**
     * Stays 0 when the key is missing or not a number, so 0 cannot be told apart from unset.
     */
    public long loginCacheDuration = 0L;
    /**
     * Same rule as loginCacheDuration: a missing or non-numeric value gives 0.
     */
    public long bannerChangeSecond = 0L;
    public String applyMsisdnUrl = "";
    public String blUrl = "";
    public String orderSearchUrl = "";
    public String prepaidLoginUrl = "";
    public String smsPromoContent = "";
    public String guestNicknameMsg = "";
    public String guestLoginImage = "";
    public String tclubZone = "";
    public String vasMemExpanUrl = "";
    public String roamingApplyUrl = "";
    public String roamingOverviewUrl = "";
    public String wifiApplyUrl = "";
    public String wifiOverviewUrl = "";
    public String mytstarBonusUrl = "";
    public String mytstarCouponUrl = "";
    public String csUrl = "";
    public String customerIssueHistoryUrl = "";
    public String faqUrl = "";
    public String directDebitUrl = "";
    public String electronicInvoiceUrl = "";
    public String shoppingCartUrl = "";
    public String dcbQuotaUrl = "";
    public String dcbEarlyPayUrl = "";
    public String androidManageUrl = "";
    public String twmLoginUrl = "";
    public String twmChangePassUrl = "";
    public String ssoTokenUrl = "";
    public String twmPortingUrl = "";
    public String twmRegisterUrl = "";
    public String fbUrl = "";
    public String igUrl = "";
    public String lineUrl = "";
    public String youtubeUrl = "";
    public String fastPayUrl = "";

    @Override
    protected void parseData(Object data) {
        // The reset runs before the type checks so every early return leaves defaults. A new field
        // must be added both to this reset list and to the fill list below, or a later reply
        // without the block keeps its old value.
        loginCacheDuration = 0L;
        bannerChangeSecond = 0L;
        applyMsisdnUrl = "";
        blUrl = "";
        orderSearchUrl = "";
        prepaidLoginUrl = "";
        smsPromoContent = "";
        guestNicknameMsg = "";
        guestLoginImage = "";
        tclubZone = "";
        vasMemExpanUrl = "";
        roamingApplyUrl = "";
        roamingOverviewUrl = "";
        wifiApplyUrl = "";
        wifiOverviewUrl = "";
        mytstarBonusUrl = "";
        mytstarCouponUrl = "";
        csUrl = "";
        customerIssueHistoryUrl = "";
        faqUrl = "";
        directDebitUrl = "";
        electronicInvoiceUrl = "";
        shoppingCartUrl = "";
        dcbQuotaUrl = "";
        dcbEarlyPayUrl = "";
        androidManageUrl = "";
        twmLoginUrl = "";
        twmChangePassUrl = "";
        ssoTokenUrl = "";
        twmPortingUrl = "";
        twmRegisterUrl = "";
        fbUrl = "";
        igUrl = "";
        lineUrl = "";
        youtubeUrl = "";
        fastPayUrl = "";
        // Null, or a data value of another type such as an array, ends here with every field at
        // its default.
        if (data == null || !(data instanceof JSONObject)) return;
        // The values sit one level down, under initConfig; data without that object also leaves
        // the defaults.
        JSONObject json = ((JSONObject) data).optJSONObject("initConfig");
        if (json == null) return;
        // optLong with fallback 0 also accepts numeric text: "30" gives 30, while "abc" gives 0.
        loginCacheDuration = json.optLong("loginCacheDuration", 0L);
        bannerChangeSecond = json.optLong("bannerChangeSecond", 0L);
        // Each link is read with optString, which gives an empty string for a missing key, and is
        // then passed through AppHelper.normalizeText.
        applyMsisdnUrl = AppHelper.normalizeText(json.optString("applyMsisdnUrl"));
        blUrl = AppHelper.normalizeText(json.optString("blUrl"));
        orderSearchUrl = AppHelper.normalizeText(json.optString("orderSearchUrl"));
        prepaidLoginUrl = AppHelper.normalizeText(json.optString("prepaidLoginUrl"));
        smsPromoContent = AppHelper.normalizeText(json.optString("smsPromoContent"));
        guestNicknameMsg = AppHelper.normalizeText(json.optString("guestNicknameMsg"));
        guestLoginImage = AppHelper.normalizeText(json.optString("guestLoginImage"));
        tclubZone = AppHelper.normalizeText(json.optString("tclubZone"));
        vasMemExpanUrl = AppHelper.normalizeText(json.optString("vasMemExpanUrl"));
        roamingApplyUrl = AppHelper.normalizeText(json.optString("roamingApplyUrl"));
        roamingOverviewUrl = AppHelper.normalizeText(json.optString("roamingOverviewUrl"));
        wifiApplyUrl = AppHelper.normalizeText(json.optString("wifiApplyUrl"));
        wifiOverviewUrl = AppHelper.normalizeText(json.optString("wifiOverviewUrl"));
        mytstarBonusUrl = AppHelper.normalizeText(json.optString("mytstarBonusUrl"));
        mytstarCouponUrl = AppHelper.normalizeText(json.optString("mytstarCouponUrl"));
        csUrl = AppHelper.normalizeText(json.optString("csUrl"));
        customerIssueHistoryUrl = AppHelper.normalizeText(json.optString("customerIssueHistoryUrl"));
        faqUrl = AppHelper.normalizeText(json.optString("faqUrl"));
        directDebitUrl = AppHelper.normalizeText(json.optString("directDebitUrl"));
        electronicInvoiceUrl = AppHelper.normalizeText(json.optString("electronicInvoiceUrl"));
        shoppingCartUrl = AppHelper.normalizeText(json.optString("shoppingCartUrl"));
        dcbQuotaUrl = AppHelper.normalizeText(json.optString("dcbQuotaUrl"));
        dcbEarlyPayUrl = AppHelper.normalizeText(json.optString("dcbEarlyPayUrl"));
        androidManageUrl = AppHelper.normalizeText(json.optString("androidManageUrl"));
        twmLoginUrl = AppHelper.normalizeText(json.optString("twmLoginUrl"));
        twmChangePassUrl = AppHelper.normalizeText(json.optString("twmChangePassUrl"));
        ssoTokenUrl = AppHelper.normalizeText(json.optString("ssoTokenUrl"));
        twmPortingUrl = AppHelper.normalizeText(json.optString("twmPortingUrl"));
        twmRegisterUrl = AppHelper.normalizeText(json.optString("twmRegisterUrl"));
        fbUrl = AppHelper.normalizeText(json.optString("fbUrl"));
        igUrl = AppHelper.normalizeText(json.optString("igUrl"));
        lineUrl = AppHelper.normalizeText(json.optString("lineUrl"));
        youtubeUrl = AppHelper.normalizeText(json.optString("youtubeUrl"));
        fastPayUrl = AppHelper.normalizeText(json.optString("fastPayUrl"));
    }
}
