/*
 * Sends usage records to two endpoints without waiting for a reply. All paths end in send, which
 * builds one JSON body from the given IDs and labels. It adds the session msisdn, osType, and the
 * app version and device ID taken from DeviceInfo. The constants are the IDs that screens pass in.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;

/**
 * Usage tracking. Page views go to the UBA page-insert URL and actions (clicks, events) to the UBA
 * action-insert URL; nothing waits for the reply. The screens call it under several names, which all
 * end in logEvent or pageStart/pageEnd.
 */
public abstract class Analytics {

    /**
     * IDs passed to the methods below as pageId or actionId. send copies them into the body
     * unchanged.
     */
    public static final String ACTION_LOGOUT = "AA_LOGOUT";
    public static final String APPLY_VOLTE_SERVICE = "AA_VOLTE_APPLY";
    public static final String REVOKE_VOLTE_SERVICE = "AA_VOLTE_CANCEL";
    public static final String BILL_DETAIL = "AA_BILL_DETAIL";
    public static final String BILL_MP_DETAIL = "AA_BILL_MP_DETAIL";
    public static final String CLICK_CHANGE_PASSWORD = "AA_CHANGE_PW";
    public static final String CLICK_SHOW_PASSWORD = "AA_SHOW_PW";
    public static final String EVENT_LOCK_BCD = "AA_DCB_LOCK";
    public static final String EVENT_LOCK_MPG = "AA_MPG_LOCK";
    public static final String EVENT_SAVE_BARCODE = "AA_SAVE_BARCODE";
    public static final String QUERY_EVENT = "AA_NUMBER_QUERY";
    public static final String SERVICE_1XMD_1 = "AA_SERVICE_1XMD_1";
    public static final String SERVICE_2V6E_1 = "AA_SERVICE_2V6E_1";
    public static final String SERVICE_3677_1 = "AA_SERVICE_3677_1";
    public static final String SERVICE_3SR_1 = "AA_SERVICE_3SR_1";
    public static final String SERVICE_42G_1 = "AA_SERVICE_42G_1";
    public static final String SERVICE_9ZF_1 = "AA_SERVICE_9ZF_1";
    public static final String SERVICE_A5_13 = "AA_SERVICE_A5_13";
    public static final String SERVICE_A5_14 = "AA_SERVICE_A5_14";
    public static final String SERVICE_A5_15 = "AA_SERVICE_A5_15";
    public static final String SERVICE_A5_16 = "AA_SERVICE_A5_16";
    public static final String SERVICE_A5_18 = "AA_SERVICE_A5_18";
    public static final String SERVICE_A5_27 = "AA_SERVICE_A5_27";
    public static final String SERVICE_A5_32 = "AA_SERVICE_A5_32";
    public static final String SERVICE_A5_33 = "AA_SERVICE_A5_33";
    public static final String SERVICE_A5_34 = "AA_SERVICE_A5_34";
    public static final String SERVICE_A5_35 = "AA_SERVICE_A5_35";
    public static final String SERVICE_A5_48 = "AA_SERVICE_A5_48";
    public static final String SERVICE_APJ_2 = "AA_SERVICE_APJ_2";
    public static final String applyDirectDebit = "AA_AUTOCREDIT_APPLY";
    public static final String changeDirectDebit = "AA_AUTOCREDIT_CHANGE";
    public static final String changeAddressEvent = "AA_ADDR_CHANGE";
    public static final String changeEmailEvent = "AA_EMAIL_CHANGE";
    public static final String dataStatusEvent = "AA_ROAM_DATA_STATUS";
    public static final String eventName = "AA_TICKET_QUERY";
    public static final String msisdnSubmit = "AA_MSISDN_SUBMIT";
    public static final String pageName = "AP_ADDR_APPLY";
    public static final String payWithBankEvent = "AA_PAY_BANK";
    public static final String qualitySubmit = "AA_QUALITY_SUBMIT";
    public static final String rateQueryEvent = "AA_ROAM_RATE_QUERY";
    public static final String roamingApplyEvent = "AA_ROAM_APPLY";
    public static final String screenName = "APP020101";

    /**
     * A null pageId, actionId or label becomes "", and null labels becomes an empty array, so the
     * body always has all seven keys. For example, logEvent("P", "A", "x", null) sends pageId "P",
     * actionId "A" and labels ["x", ""]. appVersion and deviceId stay empty until DeviceInfo.init
     * has run.
     */
    private static void send(String url, String pageId, String actionId, String[] labels) {
        JSONObject body = new JSONObject();
        try {
            body.put("pageId", pageId == null ? "" : pageId);
            body.put("actionId", actionId == null ? "" : actionId);
            JSONArray array = new JSONArray();
            if (labels != null) {
                for (String label : labels) array.put(label == null ? "" : label);
            }
            body.put("labels", array);
            body.put("msisdn", AppSession.msisdn);
            body.put("osType", "2");
            body.put("appVersion", DeviceInfo.getAppVersion());
            body.put("deviceId", DeviceInfo.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request id 0 with no callback, so the reply is not handled. The body goes out as plain
        // JSON, not inside the encrypted moduleName/data envelope.
        ApiClient.sendRequest(0, null, url, "POST", body, null);
    }

    /**
     * Page records carry START or END as actionId and always an empty labels array.
     */
    public static void pageStart(String pageId) {
        send(ApiUrls.getUbaPageInsertUrl(), pageId, "START", null);
    }

    public static void pageEnd(String pageId) {
        send(ApiUrls.getUbaPageInsertUrl(), pageId, "END", null);
    }

    /**
     * Records an action with an empty pageId. The varargs call passes a zero-length labels array,
     * not null.
     */
    public static void logEvent(String actionId) {
        logEvent("", actionId);
    }

    public static void logEvent(String pageId, String actionId, String... labels) {
        send(ApiUrls.getUbaActionInsertUrl(), pageId, actionId, labels);
    }

    /**
     * These are page aliases. trackPage and the one-argument trackScreen record only a page start,
     * and they have no matching end alias.
     */
    public static void startPage(String pageId) { pageStart(pageId); }
    public static void endPage(String pageId) { pageEnd(pageId); }
    public static void trackPageStart(String pageId) { pageStart(pageId); }
    public static void trackPageEnd(String pageId) { pageEnd(pageId); }
    public static void trackPage(String pageId) { pageStart(pageId); }
    public static void trackScreen(String pageId) { pageStart(pageId); }
    /**
     * Unlike the one-argument form, this records an action, not a page view.
     */
    public static void trackScreen(String pageId, String actionId) { logEvent(pageId, actionId); }

    /**
     * These are action aliases. The one-argument forms send an empty pageId.
     */
    public static void logClick(String actionId) { logEvent(actionId); }
    public static void logClick(String pageId, String actionId) { logEvent(pageId, actionId); }
    public static void logPageEvent(String pageId, String actionId) { logEvent(pageId, actionId); }
    public static void sendEvent(String pageId, String actionId) { logEvent(pageId, actionId); }
    public static void track(String actionId) { logEvent(actionId); }
    public static void track(String pageId, String actionId) { logEvent(pageId, actionId); }
    public static void trackAction(String actionId) { logEvent(actionId); }
    public static void trackAction(String pageId, String actionId) { logEvent(pageId, actionId); }
    public static void trackClick(String pageId, String actionId) { logEvent(pageId, actionId); }
    public static void trackEvent(String actionId) { logEvent(actionId); }
    public static void trackEvent(String pageId, String actionId) { logEvent(pageId, actionId); }
    public static void trackService(String actionId) { logEvent(actionId); }

    /** The int argument (2000 at every caller) is an event type the back end does not read here. */
    public static void trackEvent(String pageId, String actionId, int type) { logEvent(pageId, actionId); }

    /**
     * Labels are sent in their given order. logLinkEvent does not pass its int on.
     */
    public static void logLinkEvent(String pageId, String actionId, int type, String[] labels) { logEvent(pageId, actionId, labels); }
    public static void trackBanner(String pageId, String actionId, String[] labels) { logEvent(pageId, actionId, labels); }
    public static void trackEventWithLabels(String pageId, String actionId, String[] labels) { logEvent(pageId, actionId, labels); }
    public static void logEventWithLabels(String pageId, String actionId, String[] labels) { logEvent(pageId, actionId, labels); }
    public static void logEventWithParams(String pageId, String actionId, String... labels) { logEvent(pageId, actionId, labels); }
}
