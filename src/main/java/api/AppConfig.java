/*
 * Turns a configuration payload into maintenance and announcement statuses, per-feature contract
 * entries and feature-disable switches. parseData first calls resetFields so the status, contract
 * and announcement objects are fresh. It then reads each top-level object by key, copying
 * activeStatus, message and title as raw strings into StatusFlag objects. Disable switches become
 * true only for an activeStatus of exactly "Y", and each is written only when its object is
 * present. The announceInfo object is filled and also stored in the static AppHelper.announceInfo,
 * and each funcItem entry is copied into its ContractInfo through parseFuncItem.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

public class AppConfig extends BaseResponse {
    /**
     * Each status keeps the raw activeStatus string in flag, message in message and title in
     * detail; the string is not turned into a boolean here, unlike the disable switches below.
     */
    public StatusFlag sysMaintain;
    public StatusFlag appMaintain;
    public StatusFlag appAnnounce;
    public StatusFlag ctcbMaintain;
    public StatusFlag megaMaintain;
    public StatusFlag leopardAd;
    public StatusFlag liteMain;
    /**
     * One contract per feature entry of funcItem. When the payload has no funcItem object at all,
     * each contract keeps the empty ContractInfo made by resetFields instead of becoming null, so
     * callers can meet both an empty object and null.
     */
    public ContractInfo roaming;
    public ContractInfo campaignOrder;
    public ContractInfo orderQuery;
    public ContractInfo orderQueryGuest;
    public ContractInfo location;
    public ContractInfo basicSvc;
    public ContractInfo volte;
    public ContractInfo activation;
    public ContractInfo coverage;
    public ContractInfo onOffNet;
    public ContractInfo phoneSpec;
    public ContractInfo repairWarranty;
    public ContractInfo faq;
    public ContractInfo customerService;
    public ContractInfo ticketQuery;
    public ContractInfo ebillApply;
    public ContractInfo serviceAgreement;
    public ContractInfo directDebit;
    public ContractInfo fastPay;

    /**
     * Switches start false only at construction, and resetFields does not touch them, so a switch
     * keeps its value from an earlier parseData when the new payload lacks its object.
     */
    public boolean disableCs = false;
    public boolean disableActivation = false;
    public boolean disableCampaignOrder = false;
    public boolean disablePdr = false;
    public boolean disableTpocket = false;
    public boolean disableLifeBenefit = false;
    public boolean disableAnnualPay = false;
    public boolean disableTclub = false;
    public boolean disablePidCode = false;
    public boolean disableEmall = false;

    /**
     * Filled from the announceInfo object; when that object is present, the same instance is also
     * handed to AppHelper.announceInfo.
     */
    public AnnounceInfo announceInfo;

    /**
     * Gives every status, contract and announcement field a new object. After parseData only a
     * contract whose entry "funcItem" lacks is null, and nothing from an earlier payload survives
     * in them. The disable flags are left out.
     */
    private void resetFields() {
        sysMaintain = new StatusFlag();
        appMaintain = new StatusFlag();
        appAnnounce = new StatusFlag();
        ctcbMaintain = new StatusFlag();
        megaMaintain = new StatusFlag();
        leopardAd = new StatusFlag();
        liteMain = new StatusFlag();
        roaming = new ContractInfo();
        campaignOrder = new ContractInfo();
        orderQuery = new ContractInfo();
        orderQueryGuest = new ContractInfo();
        location = new ContractInfo();
        basicSvc = new ContractInfo();
        volte = new ContractInfo();
        activation = new ContractInfo();
        coverage = new ContractInfo();
        onOffNet = new ContractInfo();
        phoneSpec = new ContractInfo();
        repairWarranty = new ContractInfo();
        faq = new ContractInfo();
        customerService = new ContractInfo();
        ticketQuery = new ContractInfo();
        ebillApply = new ContractInfo();
        serviceAgreement = new ContractInfo();
        directDebit = new ContractInfo();
        fastPay = new ContractInfo();
        announceInfo = new AnnounceInfo();
    }

    /**
     * Copies one "funcItem" entry into the given contract and returns it; a null contract or a
     * missing entry gives null. Each key missing from the entry becomes "", since optString
     * defaults to the empty string.
     */
    private ContractInfo parseFuncItem(ContractInfo contract, JSONObject funcItem) {
        // Callers assign the returned value back to the field, so returning null here is what
        // makes a contract field null when funcItem lacks its key.
        if (contract == null || funcItem == null) {
            return null;
        }

        // If any read throws, the fields already copied stay set and the partly filled contract is
        // still returned.
        try {
            // optString turns non-string values into text, so a number or boolean in the entry
            // still arrives here as a string, and a JSON null gives "".
            contract.activeStatus = funcItem.optString("activeStatus");
            contract.code = funcItem.optString("code");
            contract.name = funcItem.optString("name");
            contract.type = funcItem.optString("type");
            contract.link = funcItem.optString("link");
            contract.needLogin = funcItem.optString("needLogin");
            contract.nonTs = funcItem.optString("nonTs");
            contract.message = funcItem.optString("message");
            contract.debtDisable = funcItem.optString("debtDisable");
            contract.ubaAction = funcItem.optString("ubaAction");
            contract.alertMsg = funcItem.optString("alertMsg");
            contract.html = funcItem.optString("html");
            contract.upgradeCheckFlag = funcItem.optString("upgradeCheckFlag");
        } catch (Exception ignored) {
        }
        return contract;
    }

    @Override
    protected void parseData(Object data) {
        JSONObject json;
        // Must run before any key is read: the blocks below write into the objects it creates, and
        // the funcItem block passes them to parseFuncItem, which returns null for a null contract.
        resetFields();

        // The assignment to json sits inside the condition so it runs only once data is known to
        // be a JSONObject; when the negated condition holds, every operand was evaluated, so json
        // is definitely assigned in the body. Example:
        // {"APP_MAINTAIN":{"activeStatus":"Y","title":"T"}} gives flag "Y", detail "T" and message
        // "", because optString defaults a missing key to the empty string.
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("APP_MAINTAIN") == null)) {
            // The nested object is looked up again for each field rather than kept in a variable;
            // each lookup returns the same object.
            appMaintain.flag = json.optJSONObject("APP_MAINTAIN").optString("activeStatus");
            appMaintain.message = json.optJSONObject("APP_MAINTAIN").optString("message");
            appMaintain.detail = json.optJSONObject("APP_MAINTAIN").optString("title");
        }
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("APP_ANNOUNCE") == null)) {
            appAnnounce.flag = json.optJSONObject("APP_ANNOUNCE").optString("activeStatus");
            appAnnounce.message = json.optJSONObject("APP_ANNOUNCE").optString("message");
            appAnnounce.detail = json.optJSONObject("APP_ANNOUNCE").optString("title");
        }
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("SYS_MAINTAIN") == null)) {
            sysMaintain.flag = json.optJSONObject("SYS_MAINTAIN").optString("activeStatus");
            sysMaintain.message = json.optJSONObject("SYS_MAINTAIN").optString("message");
            sysMaintain.detail = json.optJSONObject("SYS_MAINTAIN").optString("title");
        }
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("CTCB_MAINTAIN") == null)) {
            ctcbMaintain.flag = json.optJSONObject("CTCB_MAINTAIN").optString("activeStatus");
            ctcbMaintain.message = json.optJSONObject("CTCB_MAINTAIN").optString("message");
            ctcbMaintain.detail = json.optJSONObject("CTCB_MAINTAIN").optString("title");
        }
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("MEGA_MAINTAIN") == null)) {
            megaMaintain.flag = json.optJSONObject("MEGA_MAINTAIN").optString("activeStatus");
            megaMaintain.message = json.optJSONObject("MEGA_MAINTAIN").optString("message");
            megaMaintain.detail = json.optJSONObject("MEGA_MAINTAIN").optString("title");
        }
        // LEOPARD_AD and LITE_MAIN carry no title here, so their detail stays as the StatusFlag
        // constructor left it.
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("LEOPARD_AD") == null)) {
            leopardAd.flag = json.optJSONObject("LEOPARD_AD").optString("activeStatus");
            leopardAd.message = json.optJSONObject("LEOPARD_AD").optString("message");
        }
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("LITE_MAIN") == null)) {
            liteMain.flag = json.optJSONObject("LITE_MAIN").optString("activeStatus");
            liteMain.message = json.optJSONObject("LITE_MAIN").optString("message");
        }
        
        // Parse disable_cs flag
        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableCsObj = json.optJSONObject("DISABLE_CS");
            if (disableCsObj != null) {
                // The explicit "" default matches the one-argument optString used elsewhere and
                // keeps flag non-null for the equals call.
                String flag = disableCsObj.optString("activeStatus", "");
                // The match is exact and case-sensitive: "Y" gives true, while "y", "N" or a
                // missing activeStatus (read as "") gives false.
                disableCs = flag.equals("Y");
            }
        }

        // Each block that follows repeats this pattern for one switch with its own key; the blocks
        // are independent, so their order does not matter.
        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableActivationObj = json.optJSONObject("DISABLE_ACTIVATION");
            if (disableActivationObj != null) {
                String flag = disableActivationObj.optString("activeStatus", "");
                disableActivation = flag.equals("Y");
            }
        }

        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableCampaignOrderObj = json.optJSONObject("DISABLE_CAMPAIGN_ORDER");
            if (disableCampaignOrderObj != null) {
                String flag = disableCampaignOrderObj.optString("activeStatus", "");
                disableCampaignOrder = flag.equals("Y");
            }
        }
        
        // Parse disable_pdr flag
        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disablePdrObj = json.optJSONObject("DISABLE_PDR");
            if (disablePdrObj != null) {
                String flag = disablePdrObj.optString("activeStatus", "");
                disablePdr = flag.equals("Y");
            }
        }

        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableTpocketObj = json.optJSONObject("DISABLE_TPOCKET");
            if (disableTpocketObj != null) {
                String flag = disableTpocketObj.optString("activeStatus", "");
                disableTpocket = flag.equals("Y");
            }
        }

        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableLifeBenefitObj = json.optJSONObject("DISABLE_LIFE_BENEFIT");
            if (disableLifeBenefitObj != null) {
                String flag = disableLifeBenefitObj.optString("activeStatus", "");
                disableLifeBenefit = flag.equals("Y");
            }
        }

        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableAnnualPayObj = json.optJSONObject("DISABLE_ANNUAL_PAY");
            if (disableAnnualPayObj != null) {
                String flag = disableAnnualPayObj.optString("activeStatus", "");
                disableAnnualPay = flag.equals("Y");
            }
        }

        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableTclubObj = json.optJSONObject("DISABLE_TCLUB");
            if (disableTclubObj != null) {
                String flag = disableTclubObj.optString("activeStatus", "");
                disableTclub = flag.equals("Y");
            }
        }

        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disablePidCodeObj = json.optJSONObject("DISABLE_PID_CODE");
            if (disablePidCodeObj != null) {
                String flag = disablePidCodeObj.optString("activeStatus", "");
                disablePidCode = flag.equals("Y");
            }
        }

        if (data != null && data instanceof JSONObject) {
            json = (JSONObject) data;
            JSONObject disableEmallObj = json.optJSONObject("DISABLE_EMALL");
            if (disableEmallObj != null) {
                String flag = disableEmallObj.optString("activeStatus", "");
                disableEmall = flag.equals("Y");
            }
        }

        // Only when announceInfo is present are its six strings copied; otherwise announceInfo
        // stays the fresh empty object from resetFields, and AppHelper.announceInfo keeps whatever
        // it held before.
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("announceInfo") == null)) {
            JSONObject innerObject = json.optJSONObject("announceInfo");
            announceInfo.ver = innerObject.optString("ver");
            announceInfo.picUrl = innerObject.optString("picUrl");
            announceInfo.btn1Text = innerObject.optString("btn1Text");
            announceInfo.btn1Url = innerObject.optString("btn1Url");
            announceInfo.btn2Text = innerObject.optString("btn2Text");
            announceInfo.btn2Url = innerObject.optString("btn2Url");
            // Publishes this call's object to the static field, so code that reads
            // AppHelper.announceInfo sees the latest payload's announcement through the same
            // instance this response holds.
            AppHelper.announceInfo = announceInfo;
        }
        if (!(data == null || !(data instanceof JSONObject) || (json = (JSONObject) data).optJSONObject("funcItem") == null)) {
            // An entry that is not a JSON object is read as null by optJSONObject, the same as a
            // missing key, so its contract becomes null too.
            JSONObject funcItem = json.optJSONObject("funcItem");
            // Server keys do not always match field names: REPAIR_WTY fills repairWarranty, CS
            // fills customerService and TWM_AGREEMENT fills serviceAgreement. A missing key leaves
            // that contract null.
            roaming = parseFuncItem(roaming, funcItem.optJSONObject("ROAMING"));
            // Each call passes in the object made by resetFields, so a present entry fills that
            // instance in place and the field keeps it.
            campaignOrder = parseFuncItem(campaignOrder, funcItem.optJSONObject("CAMPAIGN_ORDER"));
            orderQuery = parseFuncItem(orderQuery, funcItem.optJSONObject("ORDER_QUERY"));
            orderQueryGuest = parseFuncItem(orderQueryGuest, funcItem.optJSONObject("ORDER_QUERY_GUEST"));
            location = parseFuncItem(location, funcItem.optJSONObject("LOCATION"));
            basicSvc = parseFuncItem(basicSvc, funcItem.optJSONObject("BASIC_SVC"));
            volte = parseFuncItem(volte, funcItem.optJSONObject("VOLTE"));
            activation = parseFuncItem(activation, funcItem.optJSONObject("ACTIVATION"));
            coverage = parseFuncItem(coverage, funcItem.optJSONObject("COVERAGE"));
            onOffNet = parseFuncItem(onOffNet, funcItem.optJSONObject("ON_OFF_NET"));
            phoneSpec = parseFuncItem(phoneSpec, funcItem.optJSONObject("PHONE_SPEC"));
            repairWarranty = parseFuncItem(repairWarranty, funcItem.optJSONObject("REPAIR_WTY"));
            faq = parseFuncItem(faq, funcItem.optJSONObject("FAQ"));
            customerService = parseFuncItem(customerService, funcItem.optJSONObject("CS"));
            ticketQuery = parseFuncItem(ticketQuery, funcItem.optJSONObject("TICKET_QUERY"));
            ebillApply = parseFuncItem(ebillApply, funcItem.optJSONObject("EBILL_APPLY"));
            serviceAgreement = parseFuncItem(serviceAgreement, funcItem.optJSONObject("TWM_AGREEMENT"));
            directDebit = parseFuncItem(directDebit, funcItem.optJSONObject("DIRECT_DEBIT"));
            fastPay = parseFuncItem(fastPay, funcItem.optJSONObject("FAST_PAY"));
        }
    }
}
