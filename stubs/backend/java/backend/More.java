package backend;

import static backend.Routes.acct;
import static backend.Routes.contains;
import static backend.Routes.custProfile;
import static backend.Routes.db;
import static backend.Routes.find;
import static backend.Routes.maskEmail;
import static backend.Routes.need;
import static backend.Routes.ok;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Routes.Fail;

/**
 * The back-end stand-in's routes for bills, payments, usage, services, account settings, customer
 * service and roaming (see Backend and Routes).
 */
final class More {
    private More() {
    }

    static JSONObject handle(String route, JSONObject p) throws JSONException {
        switch (route) {
            // bills and payments
            case "billing/bill/info/byContract": return bill(p);
            case "billing/cust/list": return custList(p);
            case "ebill/payment/history": return ok(acct(p).getJSONArray("payments"));
            case "billing/barcode": return barcode(p);
            case "bank/list": return ok(new JSONObject().put("bankList", db().getJSONArray("banks")));
            case "payment/doBank": return doBank(p);
            case "crm/annualPay/check": acct(p); return ok(new JSONObject().put("allowed", "N").put("message", ""));
            // usage and value-added services
            case "billing/unbill/usageVolNew": return usage(p);
            case "vas/ott/svc6_0": return services(p);
            case "vas/apply": return applyService(p);
            case "vas/cancel": return cancelService(p);
            case "tsp/queryServiceStatus": return ok(acct(p).getJSONArray("basicServices"));
            case "xws/changeServiceStatus": return changeBasicServices(p);
            // account settings
            case "ebill/bill/type": return billingProfile(acct(p));
            case "xws/changeBillAddress": return changeAddress(p);
            case "ebill/esbillMemberApply": return billTypeApply(p);
            case "ebill/changeMailAddress": return changeBillEmail(p);
            case "user/profile/change": return changeNickname(p);
            case "user/email/otp/send": return sendEmailVerify(p);
            // customer service
            case "tsp/queryTicket": return tickets(p);
            case "crm/onNetOffNet": return onNetOffNet(p);
            case "location/list": return stores(p);
            // roaming
            case "tsp/roamingAppliedList": return roamingList(p);
            case "tsp/getDailyRoamingCancelMessage": return roamingCancelMessage(p);
            case "tsp/cancelDailyRoaming": return roamingCancel(p);
            case "tsp/roamingDaysChange": return roamingDaysChange(p);
            case "crm/queryRoamingStatus": return ok(new JSONObject().put("status", acct(p).optString("dataRoaming")));
            case "tsp/changeRoamingStatus": return changeRoamingStatus(p);
            case "wifi/query": return ok(acct(p).getJSONArray("wifiOrders"));
            case "wifi/cancel": return wifiCancel(p);
            case "roaming/greeting": return greeting(p);
            case "roaming/country": return ok(new JSONObject().put("systemTime", now("yyyy/MM/dd HH:mm"))
                    .put("dailyPricingUrl", "https://www.example/roaming/daily").put("amountPricingUrl", "https://www.example/roaming/amount")
                    .put("notice", "").put("countryList", db().getJSONArray("countries")));
            case "cms/roaming/apply": return roamingApply(p);
            // carrier billing (DCB) and micropayment (MPG)
            case "dcb/quota/query_6": return quota(postpaid(p));
            case "dcb/updateQuota": return updateQuota(p);
            case "dcb/updateSwitchStatus": return updateSwitch(p);
            case "dcb/coupon/quota": postpaid(p); return ok(new JSONObject().put("showCoupon", "N").put("couponUrl", "").put("couponQuotaList", new JSONArray()));
            // 5G trial, contract, search, activation
            case "crm/5g/oldbird": return ok(postpaid(p).getJSONObject("oldBird5gExp"));
            case "crm/5g/oldbird/apply": return oldBird(p, true);
            case "crm/5g/oldbird/cancel": return oldBird(p, false);
            case "xws/queryProjectAgreement": return agreement(p);
            case "tsp/rateplanStatus": return rateplan(p);
            case "keyword/list": return keywords(p);
            case "keyword/record": return ok(new JSONObject());
            case "activation/status/check": return activationCheck(p);
            case "activation/execute": return activate(p);
            default: return Services.handle(route, p);
        }
    }

    static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date());
    }

    static int amount(JSONObject o, String key) {
        try {
            return Integer.parseInt(o.optString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject postpaid(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        if (!"postpaid".equals(a.optString("type"))) {
            throw new Fail("BILL_10001", "預付卡用戶無帳單資料");
        }
        return a;
    }

    // ---- bills and payments ----------------------------------------------------------------

    /** What is still owed on a number: the unpaid part of each bill. */
    private static int debt(JSONObject a) throws JSONException {
        JSONArray bills = a.getJSONArray("bills");
        int sum = 0;
        for (int i = 0; i < bills.length(); i++) {
            sum += Math.max(0, amount(bills.getJSONObject(i), "mnyNow") - amount(bills.getJSONObject(i), "mnyPay"));
        }
        return sum;
    }

    /**
     * A payment handed over to a payment page, a bank or a store: recorded in Backend.payments as
     * unpaid; Backend.markPaid (a test's own call) settles it through settle().
     */
    private static String order(JSONObject a, String kind, String channel, int amount) throws JSONException {
        String id = a.getString("msisdn") + "-" + kind + "-" + (a.getJSONArray("payments").length() + 1) + "-" + amount;
        if (!Backend.payments.containsKey(id)) {
            Backend.payments.put(id, false);
            db().getJSONObject("paymentOrders").put(id, new JSONObject().put("msisdn", a.getString("msisdn"))
                    .put("channel", channel).put("amount", amount));
        }
        return id;
    }

    /** Books a paid order on its number: the bills are paid oldest first, and a record is added. */
    static void settle(String orderId) throws JSONException {
        JSONObject o = db().getJSONObject("paymentOrders").getJSONObject(orderId);
        JSONObject a = find("msisdn", o.getString("msisdn"));
        int left = o.getInt("amount");
        JSONArray bills = a.getJSONArray("bills");
        for (int i = bills.length() - 1; i >= 0 && left > 0; i--) {
            JSONObject b = bills.getJSONObject(i);
            int pay = Math.min(left, Math.max(0, amount(b, "mnyNow") - amount(b, "mnyPay")));
            b.put("mnyPay", String.valueOf(amount(b, "mnyPay") + pay));
            left -= pay;
        }
        a.getJSONArray("payments").put(new JSONObject().put("accountNum", a.optString("acctId"))
                .put("payDat", now("yyyy/MM/dd")).put("paySettlementDat", now("yyyy/MM/dd"))
                .put("payAmt", String.valueOf(o.getInt("amount"))).put("paymentChannel", o.getString("channel"))
                .put("institution", "").put("paymentStatus", "成功").put("failureReason", "").put("dealerCode", ""));
    }

    /** 5019/5156/5160, read by BillParser: summary of the latest bill plus each month's items. */
    static JSONObject bill(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONArray bills = a.getJSONArray("bills");
        if (bills.length() == 0) {
            return ok(new JSONObject().put("billingMessage", "本期尚未出帳"));
        }
        JSONObject last = bills.getJSONObject(0);
        int debt = debt(a);
        // Dates go out as the app reads them: yyyyMMdd deadline, yyyyMM bill month.
        JSONObject d = new JSONObject().put("totDebt", String.valueOf(debt)).put("dueDate", last.optString("paymentEndDate").replace("/", ""))
                .put("billDate", last.optString("billDate").replace("/", "")).put("billingCycle", a.optString("billingCycle"))
                .put("preBalance", last.optString("mnyLast")).put("prePaid", last.optString("mnyLastpay"))
                .put("curBalance", last.optString("mnyNow")).put("curPayment", last.optString("mnyPay"))
                .put("billingMessage", "").put("paymentText", debt > 0 ? "尚未繳費" : "已繳清")
                .put("showPaymentButton", debt > 0 ? "Y" : "N").put("showPayment", "Y").put("showDetail", "Y")
                .put("mpDetailType", "").put("mpDetailText", "").put("mpDetailUrl", "").put("notice", "")
                .put("creditCardPayUrl", debt > 0 ? "https://pay.example/card?order=" + order(a, "CARD", "信用卡", debt) : "")
                .put("bankAcctPayUrl", debt > 0 ? "https://pay.example/bank?order=" + order(a, "ATM", "銀行轉帳", debt) : "");
        if (!"N".equals(p.optString("showBillingDetail"))) {
            JSONArray detail = new JSONArray();
            for (int i = 0; i < bills.length(); i++) {
                JSONObject b = new JSONObject(bills.getJSONObject(i).toString());
                b.put("billDate", b.optString("billDate").replace("/", "")).put("accountNum", a.optString("acctId")).put("contractId", a.optString("contractId"))
                        .put("showDetail", "Y").put("need_pay", String.valueOf(Math.max(0, amount(b, "mnyNow") - amount(b, "mnyPay"))));
                detail.put(b);
            }
            d.put("billingDetail", detail);
        }
        return ok(d);
    }

    /** 5155, read by CustomerProfileResponse: the numbers of the same customer. */
    static JSONObject custList(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        JSONArray all = db().getJSONArray("accounts");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("custId").equals(a.optString("custId"))) {
                list.put(custProfile(all.getJSONObject(i)));
            }
        }
        return ok(new JSONObject().put("custProfiles", list));
    }

    /** 5087, read by BarcodeResponse: the three store-payment bar codes for the amount owed. */
    static JSONObject barcode(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        int debt = debt(a);
        if (debt <= 0 || debt != amount(p, "amount")) {
            throw new Fail("BILL_10002", debt <= 0 ? "目前無應繳金額" : "繳費金額與帳單不符");
        }
        String due = a.getJSONArray("bills").getJSONObject(0).optString("paymentEndDate").replace("/", "");
        order(a, "STORE", "超商代收", debt);
        return ok(new JSONObject().put("barcode1", due.substring(Math.max(0, due.length() - 6)) + "6TS")
                .put("barcode2", String.format("%16s", a.optString("acctId")).replace(' ', '0'))
                .put("barcode3", String.format("%s%09d", p.optString("billDate").replace("/", ""), debt))
                .put("memo1", "繳費期限 " + due).put("memo2", "帳號 " + a.optString("acctId")).put("memo3", "金額 " + debt)
                .put("notice", "請於繳費期限內至超商繳費").put("remind", "超商代收款項約 3 個工作天入帳"));
    }

    /** 5111: a debit from a bank account, recorded unpaid like any hand-over (see order). */
    static JSONObject doBank(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        String bankId = p.optString("bankId");
        boolean known = false;
        JSONArray banks = db().getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            known |= bankId.startsWith(banks.getJSONObject(i).optString("bankId"));
        }
        if (!known || need(p, "bankAccount").length() < 6) {
            throw new Fail("PAY_10001", "銀行帳號資料有誤");
        }
        if (amount(p, "payAmount") <= 0 || amount(p, "payAmount") != debt(a)) {
            throw new Fail("PAY_10002", "繳費金額與帳單不符");
        }
        order(a, "BANK", "銀行帳戶", amount(p, "payAmount"));
        return ok(new JSONObject().put("resultMessage", "扣款申請已受理，款項入帳後帳單將更新"));
    }

    // ---- usage and value-added services ----------------------------------------------------

    private static JSONObject detail(String type, String value, String text, String unit, String desc) throws JSONException {
        return new JSONObject().put("type", type).put("value", value).put("text", text).put("unit", unit).put("desc", desc)
                .put("buttonText", "").put("buttonUrl", "").put("icon", "");
    }

    /** 5066, read by DataPlanInfo: what is left of the plan's data and voice this cycle. */
    static JSONObject usage(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject u = a.getJSONObject("usage");
        boolean unlimited = u.optInt("dataQuotaMB") == 0;
        String dataLeft = unlimited ? "無限" : String.format(Locale.US, "%.1f", Math.max(0, u.optInt("dataQuotaMB") - u.optInt("dataUsedMB")) / 1024.0);
        String used = String.format(Locale.US, "%.1f", u.optInt("dataUsedMB") / 1024.0);
        String voiceLeft = String.valueOf(Math.max(0, u.optInt("voiceQuotaMin") - u.optInt("voiceUsedMin")));
        JSONArray shortDetail = new JSONArray().put(detail("data", dataLeft, "剩餘數據量", unlimited ? "" : "GB", ""));
        JSONArray longDetail = new JSONArray().put(detail("data", used, "已使用數據量", "GB", ""))
                .put(detail("voice", String.valueOf(u.optInt("voiceUsedMin")), "已使用通話", "分鐘", ""))
                .put(detail("sms", String.valueOf(u.optInt("smsUsed")), "已發送簡訊", "則", ""));
        if (u.optInt("voiceQuotaMin") > 0) {
            shortDetail.put(detail("voice", voiceLeft, "剩餘免費通話", "分鐘", ""));
        }
        return ok(new JSONObject().put("userDataType", "1").put("isUnlimitedData", unlimited ? "Y" : "N")
                .put("isBL", "N").put("isPayAsYouGo", "N").put("companyId", a.optString("companyId")).put("isDiy", "N")
                .put("isOldBird5gExping", a.getJSONObject("oldBird5gExp").optString("oldBird5gExping"))
                .put("isTetControl", "N").put("billingCycleText", "每月" + a.optString("billingCycle") + "日結帳")
                .put("notice", "用量資料約有 30 分鐘延遲").put("shortDetail", shortDetail).put("longDetail", longDetail));
    }

    static JSONObject catalogItem(String svcId) throws JSONException {
        JSONArray groups = db().getJSONArray("vasGroups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).getJSONArray("svcList");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).optString("svcId").equals(svcId)) {
                    return items.getJSONObject(j).put("group", groups.getJSONObject(i).optString("group"));
                }
            }
        }
        throw new Fail("VAS_10001", "查無此加值服務");
    }

    /**
     * 5153, read by VasAppliedResponse: the catalogue's groups with each item's state for the
     * number, and the number's applied services. A number that isn't a postpaid account sees the
     * catalogue only.
     */
    static JSONObject services(JSONObject p) throws JSONException {
        JSONObject a = find("msisdn", p.optString("msisdn"));
        JSONArray applied = a != null && "postpaid".equals(a.optString("type")) ? a.getJSONArray("appliedServices") : new JSONArray();
        JSONArray groups = new JSONArray(db().getJSONArray("vasGroups").toString());
        JSONArray appliedList = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            boolean any = false;
            JSONArray items = g.getJSONArray("svcList");
            for (int j = 0; j < items.length(); j++) {
                JSONObject s = items.getJSONObject(j);
                boolean on = contains(applied, s.optString("svcId"));
                any |= on;
                s.put("buttonVisible", a == null ? "N" : "Y").put("buttonDisable", on ? "Y" : "N").put("buttonChecked", on ? "Y" : "N")
                        .put("statusDesc", on ? "已申裝" : "").put("disableReason", on ? "您已申辦此服務" : "");
                if (on) {
                    appliedList.put(new JSONObject().put("systemType", "VAS").put("svcId", s.optString("svcId"))
                            .put("svcName", s.optString("svcName")).put("svcGroup", g.optString("group"))
                            .put("remindMessage", "").put("status", "A").put("tariffType", "M").put("iconURL", s.optString("iconUrl"))
                            .put("landingPageURL", g.optString("landingPage")).put("showCancelButton", "Y")
                            .put("cancelMessage", "確定要取消" + s.optString("svcName") + "?").put("cancelURL", "")
                            .put("buttonText", "取消").put("showInfoButton", "N").put("ubaText", s.optString("ubaText"))
                            .put("contentList", new JSONArray().put(new JSONObject().put("text", "月租費").put("desc", s.optString("priceText")))));
                }
            }
            g.put("hasSvcApplied", any ? "Y" : "N").put("svcAppliedNotice", any ? g.optString("svcAppliedNotice") : "");
        }
        return ok(new JSONObject().put("subtitle", "加值服務").put("description", "").put("ottSubtitle", "熱門加值服務")
                .put("shareText", "").put("showShareButton", "N").put("nonTsNotice", a == null ? "本服務限本公司門號申辦" : "")
                .put("nonTsButton", "").put("svcPromoTitle", "").put("appliedList", appliedList).put("svcGroupList", groups));
    }

    /** 5154, read by MessageParser. */
    static JSONObject applyService(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject s = catalogItem(need(p, "svcId"));
        JSONArray applied = a.getJSONArray("appliedServices");
        if (contains(applied, s.optString("svcId"))) {
            throw new Fail("VAS_10002", "您已申辦" + s.optString("svcName"));
        }
        applied.put(s.optString("svcId"));
        return ok(new JSONObject().put("resultMessage", s.optString("svcName") + "申辦成功"));
    }

    /** 5140, read by ResultMessageParser2. */
    static JSONObject cancelService(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject s = catalogItem(need(p, "svcId"));
        JSONArray applied = a.getJSONArray("appliedServices");
        for (int i = 0; i < applied.length(); i++) {
            if (applied.optString(i).equals(s.optString("svcId"))) {
                applied.remove(i);
                return ok(new JSONObject().put("resultMessage", s.optString("svcName") + "已取消"));
            }
        }
        throw new Fail("VAS_10003", "您未申辦" + s.optString("svcName"));
    }

    /** 5084: serviceStatus is "name,code,status;" for each changed basic service. */
    static JSONObject changeBasicServices(JSONObject p) throws JSONException {
        JSONArray list = acct(p).getJSONArray("basicServices");
        int n = 0;
        for (String change : need(p, "serviceStatus").split(";")) {
            String[] f = change.split(",");
            for (int i = 0; f.length == 3 && i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                if (s.optString("servNo").equals(f[1].trim()) && (f[2].trim().equals("0") || f[2].trim().equals("1"))) {
                    s.put("status", f[2].trim());
                    n++;
                }
            }
        }
        if (n == 0) {
            throw new Fail("SVC_10001", "沒有可變更的服務");
        }
        return ok(new JSONObject().put("resultMessage", "服務變更申請已受理"));
    }

    // ---- account settings ------------------------------------------------------------------

    /** 5119, read by BillingProfile. */
    static JSONObject billingProfile(JSONObject a) throws JSONException {
        JSONObject addr = a.getJSONObject("address");
        boolean ebill = "E".equals(a.optString("billType"));
        return ok(new JSONObject().put("memberType", ebill ? "Y" : "N").put("billType", ebill ? "電子帳單" : "紙本帳單")
                .put("billTypeEdit", "Y").put("billTypeMsg", "").put("emailShow", ebill ? "Y" : "N")
                .put("email", a.optString("email")).put("maskEmail", maskEmail(a.optString("email"))).put("emailEdit", "Y")
                .put("addressShow", "Y").put("address", Routes.address(addr)).put("addressEdit", "Y")
                // as the address screens read it: billingState is the city (county), billingCity the district
                .put("billingZipCode", addr.optString("zip")).put("billingCity", addr.optString("state"))
                .put("billingState", addr.optString("city")).put("billingAddr", addr.optString("address")).put("showMessage", ""));
    }

    /** The address of a request (zip, city, state, address), checked against the zip-code list. */
    private static JSONObject postalAddress(JSONObject p) throws JSONException {
        JSONArray zips = db().getJSONArray("zipCodes");
        for (int i = 0; i < zips.length(); i++) {
            JSONObject z = zips.getJSONObject(i);
            if (z.optString("zipCode").equals(p.optString("zip")) && z.optString("city").equals(p.optString("city"))
                    && z.optString("district").equals(p.optString("state"))) {
                return new JSONObject().put("zip", z.optString("zipCode")).put("city", z.optString("city"))
                        .put("state", z.optString("district")).put("address", need(p, "address"));
            }
        }
        throw new Fail("ADDR_10001", "郵遞區號與縣市區域不符");
    }

    /** 5016, read by ResultParser. */
    static JSONObject changeAddress(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        a.put("address", postalAddress(p));
        return ok(new JSONObject().put("resultMessage", "帳寄地址變更成功"));
    }

    /** 5118, read by ErrorMessageResponse/ResultMessageResponse2: billType "E" (e-mail) or "P" (paper). */
    static JSONObject billTypeApply(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        String type = p.optString("billType");
        if (type.equals("E")) {
            String email = need(p, "emailAddress");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail("BILL_10003", "Email格式錯誤");
            }
            a.put("email", email);
        } else if (type.equals("P")) {
            a.put("address", postalAddress(p));
        } else {
            throw new Fail("E0002", "缺少必要欄位：billType");
        }
        a.put("billType", type);
        return ok(new JSONObject().put("resultMessage", type.equals("E") ? "電子帳單申請成功" : "紙本帳單申請成功"));
    }

    /** 5022, read by MemberStatus. */
    static JSONObject changeBillEmail(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        String email = need(p, "newEmailAddress");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail("BILL_10003", "Email格式錯誤");
        }
        a.put("email", email);
        return ok(new JSONObject().put("memberType", "E".equals(a.optString("billType")) ? "Y" : "N")
                .put("emailAddress", email).put("statusText", "已變更").put("resultMessage", "帳單Email變更成功"));
    }

    /** 5044, read by ResultCodeInfo (resultCode "00000" when changed). */
    static JSONObject changeNickname(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        String name = need(p, "nickname");
        if (name.equals(a.optString("nickname"))) {
            return ok(new JSONObject().put("resultCode", "10001").put("resultText", "與目前暱稱相同"));
        }
        a.put("nickname", name);
        return ok(new JSONObject().put("resultCode", "00000").put("resultText", "暱稱變更成功"));
    }

    /** 5170: a verification link (its code kept like an OTP) to the login e-mail. */
    static JSONObject sendEmailVerify(JSONObject p) throws JSONException {
        JSONObject a = acct(new JSONObject().put("pid", need(p, "pid")));
        a.put("email", need(p, "email")).put("emailStatus", "N");
        Routes.otp(a);
        return ok(new JSONObject());
    }

    // ---- customer service ------------------------------------------------------------------

    /** 5095, read by TicketListResponse: the number's tickets by ticketId, or opened in year (and month). */
    static JSONObject tickets(JSONObject p) throws JSONException {
        JSONArray all = acct(p).getJSONArray("tickets");
        JSONArray list = new JSONArray();
        String id = p.optString("ticketId");
        String month = p.optString("month");
        String prefix = p.optString("year") + (month.isEmpty() ? "" : "/" + (month.length() == 1 ? "0" + month : month));
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (id.isEmpty() ? !prefix.isEmpty() && t.optString("openDateText").startsWith(prefix) : t.optString("ticketId").equals(id)) {
                list.put(t);
            }
        }
        return ok(new JSONObject().put("ticketList", list));
    }

    /** 5083, read by ResultMessageParser. */
    static JSONObject onNetOffNet(JSONObject p) throws JSONException {
        String msisdn = need(p, "msisdn");
        if (!msisdn.matches("09\\d{8}")) {
            throw new Fail("E0002", "門號格式錯誤");
        }
        return ok(new JSONObject().put("resultMessage", msisdn + (find("msisdn", msisdn) != null ? " 為網內門號" : " 為網外門號")));
    }

    /** 5008/5009, read by StoreLocationList: every store, or those nearest the zipCode first. */
    static JSONObject stores(JSONObject p) throws JSONException {
        JSONArray all = db().getJSONArray("stores");
        String zip = p.optString("zipCode");
        if (zip.isEmpty()) {
            return ok(new JSONObject().put("locationList", all));
        }
        JSONArray list = new JSONArray();
        for (int d = 0; d < 1000 && list.length() < all.length(); d++) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = all.getJSONObject(i);
                if (Math.abs(amount(s, "zipCode") - amount(new JSONObject().put("z", zip), "z")) == d) {
                    list.put(s);
                }
            }
        }
        return ok(new JSONObject().put("locationList", list));
    }

    // ---- roaming ---------------------------------------------------------------------------

    private static JSONObject roamingItem(JSONObject a, String appliedId) throws JSONException {
        JSONArray list = a.getJSONArray("roaming");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("appliedId").equals(appliedId)) {
                return list.getJSONObject(i);
            }
        }
        throw new Fail("ROAM_10001", "查無此筆漫遊申請");
    }

    private static String expiry(JSONObject r) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
            Date start = f.parse(r.optString("effectiveTime"));
            return r.optString("expiryTime", f.format(new Date(start.getTime() + Long.parseLong(r.optString("applyDays", "1")) * 86400000L)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The country of the list with this countryId, or an empty one. */
    private static JSONObject country(String countryId) throws JSONException {
        JSONArray countries = db().getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).optString("countryId").equals(countryId)) {
                return countries.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** A Taiwan time (GMT+8) as the clock reads in the zone GMT+gmt ("+9", "-5"); "" without a zone. */
    private static String local(String time, String gmt) {
        if (gmt.isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date d = f.parse(time);
            f.setTimeZone(TimeZone.getTimeZone("GMT" + gmt));
            return f.format(d);
        } catch (Exception e) {
            return "";
        }
    }

    /** 5122, read by RoamingListInfo: each booking with its country's zone (gmtValue, gmtNote) and local times. */
    static JSONObject roamingList(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        JSONArray list = new JSONArray();
        JSONArray all = a.getJSONArray("roaming");
        String statusText = "RACW";
        String[] texts = {"預約中", "生效中", "已取消", "處理中"};
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            String code = r.optString("status");
            int k = statusText.indexOf(code);
            JSONObject c = country(r.optString("countryId"));
            String gmt = c.optString("gmtValue");
            list.put(new JSONObject().put("appliedId", r.optString("appliedId")).put("countryId", r.optString("countryId"))
                    .put("countryName", r.optString("countryName")).put("applyDays", r.optString("applyDays"))
                    .put("effectiveTime", r.optString("effectiveTime")).put("localEffectiveTime", local(r.optString("effectiveTime"), gmt))
                    .put("expiryTime", expiry(r)).put("localExpiryTime", local(expiry(r), gmt)).put("statusCode", code)
                    .put("status", k < 0 ? code : texts[k]).put("gmtNote", c.optString("gmtNote")).put("gmtValue", gmt)
                    .put("showButton", "Y".equals(r.optString("cancelable")) && (code.equals("A") || code.equals("R")) ? "Y" : "N")
                    .put("buttonText", "取消").put("changeText", "變更到期日"));
        }
        JSONObject first = all.length() > 0 ? all.getJSONObject(0) : new JSONObject();
        return ok(new JSONObject().put("closestCountryName", first.optString("countryName"))
                .put("closestEffectiveTime", first.optString("effectiveTime")).put("roamingTeachingUrl", "https://www.example/roaming/guide")
                .put("systemTime", now("yyyy/MM/dd HH:mm")).put("roamingList", list));
    }

    /** 5073: top-level errorCode "0000" with the question to confirm in errorMessage. */
    static JSONObject roamingCancelMessage(JSONObject p) throws JSONException {
        JSONObject r = roamingItem(acct(p), need(p, "appliedId"));
        return ok(new JSONObject()).put("errorCode", "0000")
                .put("errorMessage", "確定要取消" + r.optString("countryName") + "日租漫遊服務?");
    }

    /** 5069: cancels a booked or active daily-roaming application. */
    static JSONObject roamingCancel(JSONObject p) throws JSONException {
        JSONObject r = roamingItem(acct(p), need(p, "appliedId"));
        if (!"Y".equals(r.optString("cancelable")) || !(r.optString("status").equals("A") || r.optString("status").equals("R"))) {
            throw new Fail("ROAM_10002", "此筆申請無法取消");
        }
        r.put("status", "C");
        return ok(new JSONObject()).put("errorCode", "0000").put("errorMessage", "日租漫遊服務已取消");
    }

    /** 5126, read by ResultEnvelope (data.statusCode "0000" when changed). */
    static JSONObject roamingDaysChange(JSONObject p) throws JSONException {
        JSONObject r = roamingItem(acct(p), need(p, "appliedId"));
        if (!r.optString("status").equals("A")) {
            return ok(new JSONObject().put("statusCode", "1001").put("statusDesc", "僅生效中的申請可變更到期日"));
        }
        r.put("expiryTime", need(p, "expiryTime"));
        return ok(new JSONObject().put("statusCode", "0000").put("statusDesc", "到期日已變更"));
    }

    /** 5072, read by ResultEnvelope. */
    static JSONObject changeRoamingStatus(JSONObject p) throws JSONException {
        String status = p.optString("status");
        if (!status.equals("Y") && !status.equals("N")) {
            throw new Fail("E0002", "缺少必要欄位：status");
        }
        acct(p).put("dataRoaming", status);
        return ok(new JSONObject().put("statusCode", "0000").put("statusDesc", status.equals("Y") ? "數據漫遊已開啟" : "數據漫遊已關閉")
                .put("resultCode", "0000").put("resultMessage", "變更成功"));
    }

    /** 5132, read by ResultMessageResponse. */
    static JSONObject wifiCancel(JSONObject p) throws JSONException {
        JSONArray list = acct(p).getJSONArray("wifiOrders");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.optString("orderId").equals(need(p, "orderId"))) {
                if (!"Y".equals(o.optString("editable"))) {
                    throw new Fail("WIFI_10002", "此筆預約無法取消");
                }
                list.remove(i);
                return ok(new JSONObject().put("resultMessage", "WiFi分享器預約已取消"));
            }
        }
        throw new Fail("WIFI_10001", "查無此筆預約");
    }

    // ---- roaming apply, DCB, 5G trial, contract, search, activation ------------------------

    /** 5127, read by GreetingInfo: the app puts "Hi" and the user's name before the greeting. */
    static JSONObject greeting(JSONObject p) throws JSONException {
        postpaid(p);
        return ok(new JSONObject().put("greeting", "出國前記得申請日租漫遊").put("status", "Y"));
    }

    /** 5068, read by ResultEnvelope: a daily-roaming application for a country of the list. */
    static JSONObject roamingApply(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject c = country(p.optString("countryId"));
        if (c.length() == 0) {
            throw new Fail("ROAM_10004", "請選擇申請國家");
        }
        int days = amount(p, "applyDays");
        if (days < 1 || days > 30) {
            throw new Fail("ROAM_10003", "申請天數需為1~30天");
        }
        boolean immediate = "Y".equals(p.optString("immediately"));
        String id = "R" + String.format("%04d", a.getJSONArray("roaming").length() + 1);
        a.getJSONArray("roaming").put(new JSONObject().put("appliedId", id).put("countryId", c.optString("countryId"))
                .put("countryName", c.optString("countryName")).put("applyDays", String.valueOf(days))
                .put("effectiveTime", immediate ? now("yyyy/MM/dd HH:mm") : need(p, "effectiveTime"))
                .put("status", immediate ? "A" : "R").put("cancelable", "Y"));
        return ok(new JSONObject().put("statusCode", "0000").put("statusDesc", "申請成功")
                .put("applyResultCode", "0000").put("applyResultMessage", c.optString("countryName") + "日租漫遊申請成功"));
    }

    private static JSONObject lock(boolean on, boolean needCode) throws JSONException {
        return new JSONObject().put("lock", on ? "N" : "Y").put("showSwitch", "Y").put("changeSwitch", "Y")
                .put("needSecurityCode", needCode ? "Y" : "N").put("resultMessage", needCode ? "請先設定交易安全碼" : "");
    }

    /** 5108, read by QuotaInfo. */
    static JSONObject quota(JSONObject a) throws JSONException {
        JSONObject d = a.getJSONObject("dcb");
        int max = d.optInt("maxQuota");
        int user = d.optInt("userQuota");
        JSONArray choices = new JSONArray();
        for (int q = 500; q <= max; q += 500) {
            choices.put(String.valueOf(q));
        }
        return ok(new JSONObject().put("showDCB", "Y").put("subtitle", "小額付費").put("description", "")
                .put("canAdjustment", "Y").put("resultMessage", "").put("url", "")
                .put("maxQuota", String.valueOf(max)).put("maxQuotaText", max + "元")
                .put("remaining", String.valueOf(Math.max(0, user - d.optInt("used")))).put("remainingText", Math.max(0, user - d.optInt("used")) + "元")
                .put("creditQuota", String.valueOf(max)).put("userQuota", String.valueOf(user))
                .put("dcbPaymentUrl", "").put("googleplayPaymentManualUrl", "").put("itunesPaymentManualUrl", "")
                .put("micropaymentManualUrl", "").put("carrierBillingNotice", "").put("overPaymentNotice", "").put("autoPaymentNotice", "")
                .put("dcb", lock("Y".equals(d.optString("dcbSwitch")), false))
                .put("mpg", lock("Y".equals(d.optString("mpgSwitch")), d.optString("securityCode").isEmpty()))
                .put("availableQuotaList", choices));
    }

    /** 5109, read by QuotaResponse. */
    static JSONObject updateQuota(JSONObject p) throws JSONException {
        JSONObject d = postpaid(p).getJSONObject("dcb");
        int q = amount(p, "newQuota");
        if (q <= 0 || q > d.optInt("maxQuota") || q % 500 != 0) {
            throw new Fail("DCB_10001", "額度需為500元的倍數且不超過" + d.optInt("maxQuota") + "元");
        }
        d.put("userQuota", q);
        return ok(new JSONObject().put("newQuota", String.valueOf(q)));
    }

    /** 5114, read by ResultInfo: switchType 1 DCB, 2 MPG (which needs the 6-digit security code). */
    static JSONObject updateSwitch(JSONObject p) throws JSONException {
        JSONObject d = postpaid(p).getJSONObject("dcb");
        String on = p.optString("switchStatus");
        if (!on.equals("Y") && !on.equals("N")) {
            throw new Fail("E0002", "缺少必要欄位：switchStatus");
        }
        if (p.optString("switchType").equals("1")) {
            d.put("dcbSwitch", on);
        } else if (p.optString("switchType").equals("2")) {
            String code = p.optString("securityCode");
            if (on.equals("Y") && d.optString("securityCode").isEmpty()) {
                if (!code.matches("\\d{6}")) {
                    throw new Fail("DCB_10002", "請設定6位數字安全碼");
                }
                d.put("securityCode", code);
            }
            d.put("mpgSwitch", on);
        } else {
            throw new Fail("E0002", "缺少必要欄位：switchType");
        }
        return ok(new JSONObject().put("resultMessage", on.equals("Y") ? "服務已開啟" : "服務已關閉"));
    }

    /** 5177/5178, read by ErrorMessageParser: buttonStatus A (may apply) / C (may cancel). */
    static JSONObject oldBird(JSONObject p, boolean apply) throws JSONException {
        JSONObject o = postpaid(p).getJSONObject("oldBird5gExp");
        if (!"Y".equals(o.optString("showOldBird5gExp")) || !o.optString("buttonStatus").equals(apply ? "A" : "C")) {
            throw new Fail("5G_10001", apply ? "您目前不符合體驗資格" : "您目前沒有體驗中的服務");
        }
        o.put("oldBird5gExping", apply ? "Y" : "N").put("oldBird5gExpStatus", apply ? "Y" : "N")
                .put("buttonStatus", apply ? "C" : "A").put("buttonText", apply ? "取消體驗" : "立即體驗");
        return ok(new JSONObject().put("resultMessage", apply ? "5G體驗申請成功" : "5G體驗已取消"));
    }

    /** 5074, read by VoladdParser: the plan's offer from db.projects. */
    static JSONObject agreement(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject pj = db().getJSONObject("projects").optJSONObject(a.optString("projectCode"));
        if (pj == null || !a.optString("projectCode").equals(p.optString("projectCode", a.optString("projectCode")))) {
            throw new Fail("PJ_10001", "查無專案資料");
        }
        return ok(new JSONObject().put("projectDesc", a.optString("projectName"))
                .put("effectiveDateText", a.optString("projectEffectiveDate") + " ~ " + a.optString("expiredDate"))
                .put("offerContent", pj.optString("offerContent")).put("showVoladd", pj.optString("voladdTitle").isEmpty() ? "N" : "Y")
                .put("voladdTitle", pj.optString("voladdTitle")).put("voladdDesc", pj.optString("voladdDesc")));
    }

    /** 5075, read by ButtonInfo: the plan-change button while a renewal is open. */
    static JSONObject rateplan(JSONObject p) throws JSONException {
        JSONObject r = postpaid(p).getJSONObject("rtQualify");
        boolean open = "Y".equals(r.optString("isRT"));
        return ok(new JSONObject().put("showButton", open ? "Y" : "N").put("buttonText", open ? r.optString("buttonText") : "")
                .put("buttonUrl", open ? r.optString("buttonUrl") : ""));
    }

    /** 5134/5135, read by PanelListParser (an array): hotType H the popular ones, N those matching keyword. */
    static JSONObject keywords(JSONObject p) throws JSONException {
        JSONArray all = db().getJSONArray("keywords");
        JSONArray list = new JSONArray();
        String word = p.optString("keyword").trim();
        for (int i = 0; i < all.length(); i++) {
            JSONObject k = all.getJSONObject(i);
            if ("H".equals(p.optString("hotType")) ? "Y".equals(k.optString("hot"))
                    : !word.isEmpty() && (k.optString("kwtTitle").contains(word) || k.optString("tags").contains(word))) {
                list.put(k);
            }
        }
        return ok(list);
    }

    /** 5145, read by SimApplicationResponse: an account with "activation" waiting for its SIM. */
    static JSONObject activationCheck(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        JSONObject act = a.optJSONObject("activation");
        if (!a.optString("custId").equalsIgnoreCase(p.optString("custId")) || act == null) {
            throw new Fail("ACT_10001", "查無待開通的門號資料，請確認證號與門號");
        }
        if ("Y".equals(act.optString("done"))) {
            throw new Fail("ACT_10002", "此門號已完成開通");
        }
        return ok(new JSONObject().put("channel", act.optString("channel")).put("msisdn", a.optString("msisdn"))
                .put("custId", a.optString("custId")).put("simType", act.optString("simType")).put("needSIM", "Y")
                .put("sim5", "").put("appliedNo", act.optString("appliedNo")).put("noticeUrl", "").put("resultMessage", ""));
    }

    /** 5146, read by ActivationStatusResponse: the last 5 digits of the SIM (simNo) must match. */
    static JSONObject activate(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        JSONObject act = a.optJSONObject("activation");
        if (act == null || !act.optString("appliedNo").equals(p.optString("appliedNo"))) {
            throw new Fail("ACT_10001", "查無待開通的門號資料，請確認證號與門號");
        }
        String sim = act.optString("simNo");
        if (!sim.endsWith(p.optString("simNo")) || p.optString("simNo").length() < 5) {
            throw new Fail("ACT_10003", "SIM卡資料錯誤，請重新輸入");
        }
        act.put("done", "Y");
        return ok(new JSONObject().put("showMessage", "Y").put("activationStatus", "A").put("appliedCount", "1")
                .put("alertMsg", "門號開通申請已受理，約30分鐘後生效").put("leftButtonAction", "").put("leftButtonText", "")
                .put("rightButtonAction", "CLOSE").put("rightButtonText", "確定").put("url", ""));
    }
}
