package backend;

import static backend.More.amount;
import static backend.More.now;
import static backend.More.postpaid;
import static backend.Routes.acct;
import static backend.Routes.contains;
import static backend.Routes.db;
import static backend.Routes.mask;
import static backend.Routes.need;
import static backend.Routes.ok;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Routes.Fail;

/**
 * The back-end stand-in's routes for WiFi rental, the my-package offers (VAS DIY, referral,
 * group buying, prepaid family, annual pay, plan comparison), credit-card automatic debit, VoLTE,
 * e-mall categories, the 5G device check and offers, the contact-us forms and their Q&A records,
 * the profile picture, order-message devices and the usage events (kept in db.events) (see
 * Backend and Routes).
 */
final class Services {
    private static final long DAY = 86400000L;

    private Services() {
    }

    static JSONObject handle(String route, JSONObject p) throws JSONException {
        switch (route) {
            case "cms/wifi/info": return wifiInfo(p);
            case "crm/wifi/apply": return wifiApply(p);
            case "vas/choose": return vasDiy(p);
            case "cms/mgm": return mgm(p);
            case "cms/cgc": return groupBuy(p);
            case "pfs/mgmt": return prepaidFamily(p);
            case "crm/annualPay/query": return annualPay(p);
            case "bl/list": return planCompare(p);
            case "directDebit/query": return directDebit(p);
            case "directDebit/submit": return directDebitSubmit(p);
            case "tapp/volteCheck": return volteCheck(p);
            case "crm/doVolteProcess": return volteProcess(p);
            case "emall/getCategory": return mallCategories(p);
            case "cms/device5G": return device5g(p);
            case "category/list": return ok(db().getJSONObject("feedbackCategories"));
            case "cms/issue/add": return issueAdd(p);
            case "crm/queryIssue": return issueList(p);
            case "crm/replyIssueRead": return issueRead(p);
            case "mc/setProfilePic": return profilePic(p);
            case "crm/5g/earlybird": return earlyBird(p);
            case "tapp/guest/registerDevice": return orderDevice(p);
            case "/event/ubaPageInsert":
            case "/event/ubaActionInsert":
                db().getJSONArray("events").put(new JSONObject(p.toString()).put("kind", route.substring(7)));
                return ok(new JSONObject());
            default: return null;
        }
    }

    /** A date "yyyy/MM/dd" (GMT+8, strict), or null. */
    private static Date day(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        f.setLenient(false);
        try {
            return s.matches("\\d{4}/\\d{2}/\\d{2}") ? f.parse(s) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject byField(JSONArray list, String field, String value) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString(field).equals(value) && !value.isEmpty()) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject project(JSONObject a) throws JSONException {
        JSONObject pj = db().getJSONObject("projects").optJSONObject(a.optString("projectCode"));
        return pj == null ? new JSONObject() : pj;
    }

    private static JSONObject item(String text, String value) throws JSONException {
        return new JSONObject().put("text", text).put("value", value);
    }

    // ---- WiFi rental -----------------------------------------------------------------------

    /** 5129, read by CountryListResponse: countries with their machines, airports, notices. */
    static JSONObject wifiInfo(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject w = db().getJSONObject("wifi");
        boolean open = byField(a.getJSONArray("wifiOrders"), "orderStatus", "R") != null;
        return ok(new JSONObject().put("systemTime", now("yyyy/MM/dd HH:mm:ss")).put("isOrder", open ? "Y" : "N")
                .put("noticeDeparture", w.optString("noticeDeparture")).put("noticeArrival", w.optString("noticeArrival"))
                .put("noticeReturnDate", w.optString("noticeReturnDate")).put("notice", w.optString("notice"))
                .put("countryList", w.getJSONArray("countryList")).put("takePlaceList", w.getJSONArray("takePlaceList")));
    }

    /**
     * 5131, read by ResultMessageSimpleParser: a device order, checked against the catalogue
     * (departure 4 to 45 days ahead, at most 45 days, amount = days x price x qty), then listed by
     * wifi/query (5130) until cancelled.
     */
    static JSONObject wifiApply(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject w = db().getJSONObject("wifi");
        JSONObject country = byField(w.getJSONArray("countryList"), "country", p.optString("country"));
        if (country == null) {
            country = byField(w.getJSONArray("countryList"), "countryEng", p.optString("country"));
        }
        if (country == null) {
            throw new Fail("WIFI_10003", "請選擇國家");
        }
        JSONObject machine = byField(country.getJSONArray("machineList"), "machineRatePackage", p.optString("ratePackage"));
        if (machine == null || !machine.optString("machineRatePlan").equals(p.optString("ratePlan"))) {
            throw new Fail("WIFI_10004", "請選擇機型");
        }
        JSONObject place = byField(w.getJSONArray("takePlaceList"), "takePlaceId", p.optString("deliver"));
        if (place == null) {
            throw new Fail("WIFI_10005", "請選擇取機機場");
        }
        Date departure = day(p.optString("departureDate"));
        Date arrival = day(p.optString("arrivalDate"));
        Date today = day(now("yyyy/MM/dd"));
        if (departure == null || arrival == null) {
            throw new Fail("WIFI_10006", "請選擇出國日及返台日");
        }
        long ahead = (departure.getTime() - today.getTime()) / DAY;
        long days = (arrival.getTime() - departure.getTime()) / DAY + 1;
        if (ahead < 4 || ahead > 45) {
            throw new Fail("WIFI_10007", "出國日需為4天後至45天內");
        }
        if (days < 1 || days > 45) {
            throw new Fail("WIFI_10008", "租借天數需為1~45天");
        }
        int qty = amount(p, "qty");
        int price = amount(machine, "wifiPrice");
        if (qty < 1 || qty > 10) {
            throw new Fail("WIFI_10009", "租借台數需為1~10台");
        }
        if (amount(p, "duration") != days || amount(p, "price") != price || amount(p, "amount") != days * price * qty) {
            throw new Fail("WIFI_10010", "租借天數或金額有誤，請重新確認");
        }
        int seq = db().optInt("wifiSeq") + 1;
        db().put("wifiSeq", seq);
        String id = String.format("W%s%04d", now("yyMMdd"), seq);
        a.getJSONArray("wifiOrders").put(new JSONObject().put("orderId", id).put("country", country.optString("country"))
                .put("machineType", machine.optString("machineType")).put("ratePlan", machine.optString("machineRatePlan"))
                .put("ratePackage", machine.optString("machineRatePackage")).put("deliver", place.optString("takePlaceId"))
                .put("deliverName", place.optString("takePlaceName")).put("returnWay", place.optString("takePlaceId"))
                .put("returnWayName", place.optString("takePlaceName")).put("qty", String.valueOf(qty))
                .put("departureDate", p.optString("departureDate")).put("departureTime", "")
                .put("arrivalDate", p.optString("arrivalDate")).put("arrivalTime", "").put("duration", String.valueOf(days))
                .put("price", String.valueOf(price)).put("amount", String.valueOf(days * price * qty))
                .put("orderedAt", now("yyyy/MM/dd HH:mm")).put("orderStatus", "R").put("statusText", "預約成功")
                .put("statusMessage", "").put("editable", "Y").put("payment", "併入帳單").put("paymentStatus", "N")
                .put("userName", p.optString("custName", a.optString("custName"))).put("phone", a.optString("msisdn"))
                .put("distributorCode", "").put("noticeArrival", w.optString("noticeReturnDate")));
        return ok(new JSONObject().put("resultMessage", "WiFi分享器預約成功，訂單編號 " + id));
    }

    // ---- my-package offers -----------------------------------------------------------------

    /** 5125, read by VasDiyResponse: the plan's pick-your-own services, chosen and still open. */
    static JSONObject vasDiy(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject diy = project(a).optJSONObject("vasDiy");
        if (diy == null) {
            return ok(new JSONObject().put("showVasDiy", "N"));
        }
        JSONArray chosen = a.getJSONArray("vasDiy");
        JSONArray applied = new JSONArray();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < chosen.length(); i++) {
            JSONObject c = chosen.getJSONObject(i);
            JSONObject s = More.catalogItem(c.getString("svcId"));
            ids.put(c.getString("svcId"));
            applied.put(new JSONObject().put("svcName", s.optString("svcName")).put("preApplyDate", c.optString("preApplyDate"))
                    .put("iconURL", s.optString("iconUrl")));
        }
        JSONArray candidates = new JSONArray();
        JSONArray all = diy.getJSONArray("candidates");
        for (int i = 0; i < all.length(); i++) {
            if (!contains(ids, all.getString(i))) {
                JSONObject s = More.catalogItem(all.getString(i));
                candidates.put(new JSONObject().put("svcName", s.optString("svcName")).put("preApplyDate", "")
                        .put("iconURL", s.optString("iconUrl")));
            }
        }
        int count = diy.getInt("count");
        return ok(new JSONObject().put("showVasDiy", "Y").put("isBinding", chosen.length() >= count ? "Y" : "N")
                .put("title", "加值服務任選").put("subtitle", "方案內含加值服務任選" + count + "項")
                .put("description", "您的方案可任選" + count + "項加值服務，已選" + chosen.length() + "項")
                .put("bindingText", "已選滿" + count + "項加值服務").put("vasDiyUrl", "https://www.example/vasdiy")
                .put("shareText", "").put("showShareButton", "N").put("appliedList", applied).put("candidateList", candidates));
    }

    /**
     * 5123, read by MgmRewardResponse: the referral code and its records. A reward counts once the
     * referee agreed and its effectiveDate has come; the rest is not yet valid.
     */
    static JSONObject mgm(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject m = a.getJSONObject("mgm");
        String code = m.optString("mgmCode");
        String today = now("yyyy/MM/dd");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.MONTH, -1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        f.setTimeZone(c.getTimeZone());
        String monthAgo = f.format(c.getTime());
        JSONArray records = m.getJSONArray("records");
        JSONArray list = new JSONArray();
        int total = 0;
        int valid = 0;
        int lastAmt = 0;
        int lastPeople = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            int amt = amount(r, "effectiveAmt");
            total += amt;
            String eff = r.optString("effectiveDate");
            if (!r.optString("agreeDate").isEmpty() && !eff.isEmpty() && eff.compareTo(today) <= 0) {
                valid += amt;
            }
            if (r.optString("date").compareTo(monthAgo) >= 0) {
                lastAmt += amt;
                lastPeople++;
            }
            list.put(new JSONObject(r.toString()).put("msisdn", mask(r.optString("msisdn"), 4, 3)));
        }
        boolean any = records.length() > 0;
        return ok(new JSONObject().put("showMGM", code.isEmpty() ? "N" : "Y").put("showDetail", any ? "Y" : "N")
                .put("showRecordButton", any ? "Y" : "N").put("showShareButton", code.isEmpty() ? "N" : "Y")
                .put("title", "推薦好友").put("subtitle", "推薦親友申辦，雙方都有獎勵")
                .put("description", "您的推薦碼：" + code).put("mgmCode", code)
                .put("effectiveAmt", String.valueOf(valid)).put("invalidAmt", String.valueOf(total - valid))
                .put("amt", String.valueOf(total)).put("people", String.valueOf(records.length()))
                .put("lamt", String.valueOf(lastAmt)).put("lpeople", String.valueOf(lastPeople))
                .put("accumulateAmt", String.valueOf(valid)).put("moreUrl", "https://www.example/mgm")
                .put("shareText", "使用我的推薦碼 " + code + " 申辦門號，雙方都有獎勵").put("recordList", list));
    }

    /** 5026, read by FamilyGroupResponse: the group the number belongs to, if any. */
    static JSONObject groupBuy(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        String msisdn = a.getString("msisdn");
        JSONArray groups = db().getJSONArray("cgcGroups");
        JSONObject d = new JSONObject().put("showCGC", "Y").put("cgsErrcode", "").put("cgsErrMsg", "")
                .put("title", "揪團優惠").put("subtitle", "揪親友一起加入，每人月租再折50元")
                .put("moreUrl", "https://www.example/cgc").put("showShareButton", "Y").put("recordTitle", "團員");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            JSONArray members = g.getJSONArray("members");
            if (byField(members, "msisdn", msisdn) == null) {
                continue;
            }
            JSONArray records = new JSONArray();
            for (int j = 0; j < members.length(); j++) {
                JSONObject m = members.getJSONObject(j);
                records.put(mask(m.optString("msisdn"), 4, 3) + " " + m.optString("joinDate") + " 加入"
                        + (m.optString("msisdn").equals(g.optString("master")) ? "（團長）" : ""));
            }
            int max = g.getInt("max");
            return ok(d.put("description", "團號 " + g.optString("groupId") + "，已有" + members.length() + "人加入")
                    .put("isMaster", msisdn.equals(g.optString("master")) ? "Y" : "N").put("showMember", "Y")
                    .put("showRecordButton", "Y").put("memberMaximum", String.valueOf(max))
                    .put("memberCount", String.valueOf(members.length()))
                    .put("memberRemainder", String.valueOf(Math.max(0, max - members.length())))
                    .put("shareText", "加入我的揪團，團號 " + g.optString("groupId")).put("recordList", records));
        }
        return ok(d.put("description", "您尚未加入揪團").put("isMaster", "N").put("showMember", "N").put("showRecordButton", "N")
                .put("memberCount", "0").put("shareText", "").put("recordList", new JSONArray()));
    }

    /**
     * 5110, read by RelatedInfo: the prepaid numbers tied to a postpaid one ("related"), or for a
     * prepaid number the postpaid ones it is tied to, with the discount and bonus they earn.
     */
    static JSONObject prepaidFamily(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        if (!p.optString("custId").isEmpty() && !p.optString("custId").equalsIgnoreCase(a.optString("custId"))) {
            throw new Fail("USER_10010", "證號與門號申辦人資料不符");
        }
        JSONObject cfg = db().getJSONObject("pfs");
        boolean prepaid = "prepaid".equals(a.optString("type"));
        int n = 0;
        if (prepaid) {
            JSONArray all = db().getJSONArray("accounts");
            for (int i = 0; i < all.length(); i++) {
                n += contains(all.getJSONObject(i).optJSONArray("related"), a.getString("msisdn")) ? 1 : 0;
            }
        } else {
            n = a.getJSONArray("related").length();
        }
        return ok(new JSONObject().put("showPFS", "Y").put("isPrepaidFamily", prepaid ? "Y" : "N")
                .put("relatedCount", n).put("canRelatedCount", prepaid ? 0 : Math.max(0, cfg.getInt("maxRelated") - n))
                .put("title", "預付卡家庭").put("subtitle", "綁定家人的預付卡，月租折抵、預付卡加贈通話金")
                .put("description", "已綁定" + n + "個門號，最多可綁定" + cfg.getInt("maxRelated") + "個")
                .put("postpayAmount", String.valueOf(n * cfg.getInt("postpayDiscount")))
                .put("prepayAmount", String.valueOf(n * cfg.getInt("prepayBonus")))
                .put("buttonText", prepaid ? "" : "綁定預付卡門號").put("buttonUrl", prepaid ? "" : "https://www.example/pfs")
                .put("moreUrl", "https://www.example/pfs/info").put("gaCode", "PFS").put("ubaActionCode", "PFS")
                .put("shareText", "").put("showShareButton", "N"));
    }

    /** 5181, read by PromoParser: the annual-pay offer of the plan, or the annual payment in force. */
    static JSONObject annualPay(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject ap = a.getJSONObject("annualPay");
        JSONObject pj = project(a);
        JSONObject d = new JSONObject().put("promo", "N").put("showAnnualPayment", "N").put("statusDesc", "")
                .put("promoTitle", "").put("promoBody", "").put("buttonText", "").put("buttonUrl", "").put("notice", "");
        if (!ap.optString("start").isEmpty()) {
            return ok(d.put("showAnnualPayment", "Y").put("statusDesc", "年繳中")
                    .put("notice", "年繳期間內無法變更資費，期滿後恢復月繳")
                    .put("panel", new JSONArray().put(item("年繳期間", ap.optString("start") + " ~ " + ap.optString("end")))
                            .put(item("年繳金額", ap.optString("amount") + "元"))));
        }
        int price = pj.optInt("annualPrice");
        if (price > 0) {
            int save = pj.optInt("monthly") * 12 - price;
            d.put("promo", "Y").put("promoTitle", "年繳優惠").put("buttonText", "立即申辦")
                    .put("promoBody", "一次繳清12個月只要" + price + "元，現省" + save + "元")
                    .put("buttonUrl", "https://www.example/annualpay?contractId=" + a.optString("contractId"));
        }
        return ok(d);
    }

    /**
     * 5033, read by ProjectListResponse (an array): each plan priced on this cycle's usage
     * (monthly fee plus data over quota per started GB and minutes over quota); the cheapest is
     * bestChoice.
     */
    static JSONObject planCompare(JSONObject p) throws JSONException {
        JSONObject u = postpaid(p).getJSONObject("usage");
        JSONArray plans = db().getJSONArray("blProjects");
        JSONArray list = new JSONArray();
        int best = -1;
        int bestFee = Integer.MAX_VALUE;
        for (int i = 0; i < plans.length(); i++) {
            JSONObject pl = plans.getJSONObject(i);
            int quota = pl.getInt("dataMB");
            int overData = quota == 0 ? 0 : (Math.max(0, u.optInt("dataUsedMB") - quota) + 1023) / 1024 * pl.getInt("dataPerGB");
            int overVoice = Math.max(0, u.optInt("voiceUsedMin") - pl.getInt("voiceMin")) * pl.getInt("voicePerMin");
            int fee = pl.getInt("monthly") + overData + overVoice;
            if (fee < bestFee) {
                bestFee = fee;
                best = i;
            }
            JSONArray plan = new JSONArray().put(row("月租費", pl.getInt("monthly") + "元"))
                    .put(row("上網", quota == 0 ? "吃到飽" : quota / 1024 + "GB")).put(row("通話", pl.getInt("voiceMin") + "分鐘"));
            JSONArray cost = new JSONArray().put(row("超量上網", overData + "元")).put(row("超量通話", overVoice + "元"))
                    .put(row("預估月付", fee + "元"));
            list.put(new JSONObject().put("projectName", pl.optString("projectName")).put("amount", "$" + fee).put("bestChoice", "N")
                    .put("detailList", new JSONArray().put(new JSONObject().put("name", "方案內容").put("itemList", plan))
                            .put(new JSONObject().put("name", "依本期用量試算").put("itemList", cost))));
        }
        if (best >= 0) {
            list.getJSONObject(best).put("bestChoice", "Y");
        }
        return ok(list);
    }

    private static JSONObject row(String name, String desc) throws JSONException {
        return new JSONObject().put("nameText", name).put("desc", desc);
    }

    // ---- credit-card automatic debit ----------------------------------------------------------

    private static final String[] DD_TEXT = {"1", "已申辦信用卡自動扣繳", "2", "尚未申辦信用卡自動扣繳",
        "5", "銀行帳戶自動扣繳中", "6", "前次信用卡自動扣繳申請未通過"};

    private static String ddText(String status) {
        for (int i = 0; i < DD_TEXT.length; i += 2) {
            if (DD_TEXT[i].equals(status)) {
                return DD_TEXT[i + 1];
            }
        }
        return "";
    }

    /**
     * 5035, read by CardParser: result 1 card debit in force (change), 2 none (apply), 5 bank-account
     * debit in force and 6 last application refused (both ask before applying).
     */
    static JSONObject directDebit(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject dd = a.getJSONObject("directDebit");
        String status = dd.optString("status");
        String warning = status.equals("5") ? "您目前已設定銀行帳戶自動扣繳，改用信用卡自動扣繳將取代原設定，是否繼續？"
                : status.equals("6") ? "您前次的信用卡自動扣繳申請未通過授權，是否重新申請？" : "";
        return ok(new JSONObject().put("msisdn", a.optString("msisdn")).put("result", status)
                .put("cardType", dd.optString("cardType")).put("cardNumber", mask(dd.optString("cardNumber"), 4, 4))
                .put("expiredDate", dd.optString("expiredDate")).put("message", ddText(status)).put("statusDesc", ddText(status))
                .put("displayMessage", ddText(status)).put("warningMessage", warning)
                .put("waitingMessage", "資料處理中，請稍候...").put("authWaitingMessage", "信用卡授權中，請稍候..."));
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int n = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (n * 2 > 9 ? n * 2 - 9 : n * 2) : n;
        }
        return sum % 10 == 0;
    }

    /**
     * 5036-5039, read by EmptyParser2 (the top-level message): action N apply, M change card,
     * C cancel, E renew the card's expiry. The card must pass the Luhn check and not be expired.
     */
    static JSONObject directDebitSubmit(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        if (!p.optString("custId").isEmpty() && !p.optString("custId").equalsIgnoreCase(a.optString("custId"))) {
            throw new Fail("USER_10010", "證號與門號申辦人資料不符");
        }
        JSONObject dd = a.getJSONObject("directDebit");
        String action = p.optString("action");
        boolean active = dd.optString("status").equals("1");
        if (action.equals("C")) {
            if (!active) {
                throw new Fail("DD_10001", "您尚未申辦信用卡自動扣繳");
            }
            a.put("directDebit", new JSONObject().put("status", "2"));
            return ok(new JSONObject()).put("message", "信用卡自動扣繳已取消");
        }
        if (!action.equals("N") && !action.equals("M") && !action.equals("E")) {
            throw new Fail("E0002", "缺少必要欄位：action");
        }
        if (action.equals("N") == active) {
            throw new Fail("DD_10001", active ? "您已申辦信用卡自動扣繳" : "您尚未申辦信用卡自動扣繳");
        }
        String card = p.optString("cardNumber").replaceAll("[\\s-]", "");
        if (action.equals("E") && card.isEmpty()) {
            card = dd.optString("cardNumber");
        }
        if (!card.matches("[345]\\d{15}") || !luhn(card) || action.equals("E") && !card.equals(dd.optString("cardNumber"))) {
            throw new Fail("DD_10002", "信用卡卡號有誤");
        }
        String expiry = p.optString("expiredDate");
        if (!expiry.matches("\\d{4}(0[1-9]|1[0-2])") || expiry.compareTo(now("yyyyMM")) < 0) {
            throw new Fail("DD_10003", "信用卡有效期限有誤");
        }
        if (!p.optString("cvv2").matches("\\d{3}")) {
            throw new Fail("DD_10004", "信用卡背面末三碼有誤");
        }
        String type = card.startsWith("4") ? "VISA" : card.startsWith("5") ? "MasterCard" : "JCB";
        a.put("directDebit", new JSONObject().put("status", "1").put("cardType", type).put("cardNumber", card)
                .put("expiredDate", expiry));
        return ok(new JSONObject()).put("message", action.equals("N") ? "信用卡自動扣繳申請成功，將自下期帳單起扣繳"
                : action.equals("M") ? "扣繳信用卡已變更" : "信用卡有效期限已更新");
    }

    // ---- VoLTE ---------------------------------------------------------------------------------

    private static JSONObject phoneModel(String model) throws JSONException {
        // The app sends "MANUFACTURER MODEL" (DeviceInfo.getDeviceModel); the table holds the model.
        return byField(db().getJSONArray("phoneModels"), "deviceModel", model.substring(model.indexOf(' ') + 1));
    }

    /**
     * 5088, read by DeviceInfoResponse: deviceModel is echoed only for a VoLTE-capable phone
     * model; isLTE tells whether the plan allows VoLTE.
     */
    static JSONObject volteCheck(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject pm = phoneModel(p.optString("deviceModel"));
        boolean phone = pm != null && "Y".equals(pm.optString("lte"));
        boolean plan = "Y".equals(project(a).optString("lte"));
        return ok(new JSONObject().put("deviceModel", phone ? pm.optString("deviceModel") : "")
                .put("deviceName", pm != null ? pm.optString("deviceName") : p.optString("deviceModel"))
                .put("isLTE", plan ? "Y" : "N")
                .put("wording", !phone ? "您的手機型號不支援VoLTE服務" : !plan ? "您的資費方案不支援VoLTE服務" : "")
                .put("notice", "<p>VoLTE服務需搭配支援的手機型號及4G以上資費，申裝後請重新開機。</p>")
                .put("knowUrl", "https://www.example/volte").put("settingUrl", "https://www.example/volte/setting"));
    }

    /**
     * 5089-5093, read by CancelParser: op QRYSTATE, APPLY, CANCEL, SENDOTA or PRECHK on the
     * number's VoLTE state errCode: 033 not applied, 025 applying, 026 in force, 027 waiting for
     * the SIM update (OTA).
     */
    static JSONObject volteProcess(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        String state = a.optString("volte", "033");
        boolean plan = "Y".equals(project(a).optString("lte"));
        String op = p.optString("op");
        String next;
        String text;
        switch (op) {
            case "QRYSTATE": next = state; text = ""; break;
            case "APPLY": next = state.equals("033") && plan ? "026" : null; text = "VoLTE服務申裝成功"; break;
            case "PRECHK": next = state.equals("033") && plan ? "033" : null; text = "可申裝VoLTE服務"; break;
            case "SENDOTA": next = state.equals("027") ? "026" : null; text = "已送出SIM卡更新"; break;
            case "CANCEL": next = state.equals("026") ? "033" : null; text = "VoLTE服務已退租"; break;
            default: throw new Fail("E0002", "缺少必要欄位：op");
        }
        if (next == null) {
            boolean applying = op.equals("APPLY") || op.equals("PRECHK");
            throw new Fail("VOLTE_10001", applying && state.equals("026") ? "您已申裝VoLTE服務"
                    : applying && state.equals("033") ? "您的資費方案不支援VoLTE服務"
                    : op.equals("CANCEL") && state.equals("033") ? "您尚未申裝VoLTE服務" : "VoLTE服務異動處理中，請稍後再試");
        }
        a.put("volte", next);
        return ok(new JSONObject().put("errCode", next).put("showCancelButton", next.equals("026") ? "Y" : "N"))
                .put("message", text.isEmpty() ? "查詢成功" : text);
    }

    // ---- e-mall, 5G device, profile picture ------------------------------------------------------

    /** 5184, read by CategoryList: type all (tabs and categories), menu or category. */
    static JSONObject mallCategories(JSONObject p) throws JSONException {
        JSONObject all = db().getJSONObject("mallCategories");
        String type = p.optString("type", "all");
        JSONObject d = new JSONObject();
        if (type.equals("all") || type.equals("menu")) {
            d.put("menuTab", all.getJSONArray("menuTab"));
        }
        if (type.equals("all") || type.equals("category")) {
            d.put("categories", all.getJSONArray("categories"));
        }
        if (d.length() == 0) {
            throw new Fail("E0002", "不支援的分類類型：" + type);
        }
        return ok(d);
    }

    /** 5176, read by DeviceParser: whether the phone model (and its Android version) supports 5G. */
    static JSONObject device5g(JSONObject p) throws JSONException {
        String model = p.optString("deviceModel");
        JSONObject pm = phoneModel(model);
        int os = amount(new JSONObject().put("v", p.optString("osVersion").replaceFirst("\\..*", "")), "v");
        boolean osOk = pm != null && os >= pm.optInt("minOs");
        boolean fiveG = pm != null && "Y".equals(pm.optString("fiveG"));
        String wording = pm == null ? "查無此手機型號資料" : !fiveG ? "您的手機不支援5G服務"
                : !osOk ? "請將作業系統更新至Android " + pm.optString("minOs") + "以上" : "您的手機支援5G服務";
        return ok(new JSONObject().put("deviceModel", model).put("deviceName", pm == null ? model : pm.optString("deviceName"))
                .put("osVersion", p.optString("osVersion")).put("osSupported", osOk ? "Y" : "N")
                .put("deviceSupported", fiveG && osOk ? "Y" : "N").put("wording", wording)
                .put("tariff5gUrl", "https://www.example/5g/tariff").put("phone5gPromoUrl", "https://shop.example/phone/5g")
                .put("signal5gUrl", "https://www.example/5g/coverage"));
    }

    /**
     * 5175, read by FiveGTrialInfo: the free 5G trial while the number may still apply for it
     * (oldBird5gExp buttonStatus A), and the upgrade discount for a plan that isn't 5G.
     */
    static JSONObject earlyBird(JSONObject p) throws JSONException {
        JSONObject a = postpaid(p);
        JSONObject o = a.getJSONObject("oldBird5gExp");
        boolean trial = "Y".equals(o.optString("showOldBird5gExp")) && "A".equals(o.optString("buttonStatus"));
        boolean upgrade = !"Y".equals(project(a).optString("fiveG"));
        return ok(new JSONObject()
                .put("try5G", new JSONObject().put("show5GTryTest", trial ? "Y" : "N").put("subtitle", "5G免費體驗")
                        .put("duration", o.optString("durDays").isEmpty() ? "" : o.optString("durDays") + "天").put("desc", o.optString("wording"))
                        .put("popupTitle", "5G免費體驗").put("popupContent", o.optString("wording")).put("notice", o.optString("notice"))
                        .put("leftBtnText", "再想想").put("leftBtnAction", "CLOSE").put("rightBtnText", o.optString("buttonText"))
                        .put("rightBtnAction", "OLD_BIRD"))
                .put("early5G", new JSONObject().put("show5GDiscount", upgrade ? "Y" : "N").put("subtitle", "升級5G月租")
                        .put("discountAmt", upgrade ? "每月折200元" : "").put("desc", "現在升級5G資費，月租每月折200元")
                        .put("popupTitle", "升級5G").put("popupContent", "升級5G資費享月租折扣").put("notice", "")
                        .put("leftBtnText", "再想想").put("leftBtnAction", "CLOSE").put("rightBtnText", "立即升級")
                        .put("rightBtnAction", "BROWSER").put("rightBtnUrl", "https://shop.example/plan/5g")));
    }

    /**
     * The order-message device registration (5149, read by SeqParser): key1 an order number and
     * key2 the id it was placed with; registers the device for that order's messages.
     */
    static JSONObject orderDevice(JSONObject p) throws JSONException {
        JSONObject o = byField(db().getJSONArray("orders"), "orderNo", p.optString("key1"));
        if (o == null) {
            throw new Fail("ORDER_10001", "查無訂單資料");
        }
        if (!o.optString("custId").equalsIgnoreCase(p.optString("key2"))) {
            throw new Fail("ORDER_10002", "訂單編號與證號不符");
        }
        return Routes.device("device/register", p);
    }

    /** 5018: the picture (Base64 of a JPEG or PNG) kept on the account. */
    static JSONObject profilePic(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        byte[] pic;
        try {
            pic = Base64.getMimeDecoder().decode(need(p, "picFileBinary"));
        } catch (IllegalArgumentException e) {
            pic = new byte[0];
        }
        boolean jpeg = pic.length > 2 && (pic[0] & 0xff) == 0xff && (pic[1] & 0xff) == 0xd8;
        boolean png = pic.length > 8 && (pic[0] & 0xff) == 0x89 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G';
        if (!jpeg && !png) {
            throw new Fail("PIC_10001", "圖片格式錯誤");
        }
        a.put("profilePic", Base64.getEncoder().encodeToString(pic));
        return ok(new JSONObject().put("resultMessage", "大頭貼已更新"));
    }

    // ---- contact-us forms and Q&A records --------------------------------------------------------

    /**
     * 5086, read by EmptyParser2 (the top-level message): requestType 0 a number/service question
     * (typeCode of genCategoryList), 1 a signal-quality report (mainType/subType of
     * netCategoryList, signalType, signalStrength, address). Stored in db.issues under msisdn (or
     * the form's cellphone for a guest) for crm/queryIssue.
     */
    static JSONObject issueAdd(JSONObject p) throws JSONException {
        JSONObject cats = db().getJSONObject("feedbackCategories");
        need(p, "name");
        String cell = need(p, "cellphone");
        if (!cell.matches("09\\d{8}")) {
            throw new Fail("ISSUE_10001", "手機門號格式錯誤");
        }
        if (!need(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail("ISSUE_10002", "電子郵件格式錯誤");
        }
        need(p, "description");
        String type;
        if (p.optInt("requestType") == 0) {
            JSONObject c = byField(cats.getJSONArray("genCategoryList"), "callType", p.optString("typeCode"));
            if (c == null) {
                throw new Fail("ISSUE_10003", "請選擇意見類別");
            }
            type = c.optString("crmName");
        } else if (p.optInt("requestType") == 1) {
            JSONObject c = byField(cats.getJSONArray("netCategoryList"), "callType", p.optString("mainType"));
            JSONObject sub = c == null ? null : byField(c.getJSONArray("childList"), "callType", p.optString("subType"));
            if (sub == null) {
                throw new Fail("ISSUE_10003", "請選擇意見類別");
            }
            if (byField(cats.getJSONArray("lteTypeList"), "itemValue", p.optString("signalType")) == null
                    || byField(cats.getJSONArray("receptionList"), "itemValue", p.optString("signalStrength")) == null) {
                throw new Fail("ISSUE_10004", "請選擇訊號種類及收訊格數");
            }
            need(p, "address");
            type = c.optString("crmName") + "-" + sub.optString("crmName");
        } else {
            throw new Fail("E0002", "缺少必要欄位：requestType");
        }
        JSONArray issues = db().getJSONArray("issues");
        String id = String.format("Q%s%03d", now("yyyyMMdd"), issues.length() + 1);
        String owner = p.optString("msisdn").isEmpty() ? cell : p.optString("msisdn");
        issues.put(new JSONObject().put("issueId", id).put("msisdn", owner).put("issueType", type)
                .put("issueNote", p.optString("description")).put("status", "處理中").put("date", now("yyyy/MM/dd HH:mm"))
                .put("replyContent", "").put("replyTime", "").put("isRead", "Y").put("subList", new JSONArray())
                .put("form", new JSONObject(p.toString())));
        return ok(new JSONObject().put("issueId", id)).put("message", "您的意見已送出，案件編號 " + id + "，我們將儘快回覆");
    }

    /** 5040, read by IssueListResponse: the number's records, newest first. */
    static JSONObject issueList(JSONObject p) throws JSONException {
        String msisdn = need(p, "msisdn");
        JSONArray issues = db().getJSONArray("issues");
        JSONArray list = new JSONArray();
        for (int i = issues.length() - 1; i >= 0; i--) {
            JSONObject q = issues.getJSONObject(i);
            if (q.optString("msisdn").equals(msisdn)) {
                JSONObject copy = new JSONObject(q.toString());
                copy.remove("form");
                copy.remove("msisdn");
                boolean replied = !q.optString("replyContent").isEmpty();
                String rate = "https://www.example/issue/rate?issueId=" + q.optString("issueId") + "&score=";
                list.put(copy.put("showButton", replied ? "Y" : "N").put("likeUrl", replied ? rate + "good" : "")
                        .put("angryUrl", replied ? rate + "bad" : ""));
            }
        }
        return ok(new JSONObject().put("remindMessage", "客服回覆後將以推播通知您").put("issueList", list));
    }

    /** 5041: marks one of the number's records read. */
    static JSONObject issueRead(JSONObject p) throws JSONException {
        JSONObject q = byField(db().getJSONArray("issues"), "issueId", need(p, "issueId"));
        if (q == null || !q.optString("msisdn").equals(p.optString("msisdn"))) {
            throw new Fail("ISSUE_10005", "查無此筆問答記錄");
        }
        q.put("isRead", "Y");
        return ok(new JSONObject());
    }
}
