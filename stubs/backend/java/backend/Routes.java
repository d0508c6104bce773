package backend;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back-end stand-in's routes (see Backend): one method per path the app calls, answering in
 * the JSON its api/ parser reads, from the request and from Backend.db. Paths are those of
 * app.util.ApiUrls, without "/TAG/rest/" or "/AMSWEB/restful/".
 */
final class Routes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** How many one-time codes one registration or password reset may send. */
    private static final int MAX_OTP = 3;

    private Routes() {
    }

    /** A refused request: answered as {"code":code,"message":message} and again as errorCode, errorMessage. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "00000").put("message", "成功").put("data", data == null ? new JSONObject() : data);
    }

    static JSONObject err(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("errorCode", code).put("errorMessage", message);
    }

    /** The answer for a path, or null if the stand-in has no such route. */
    static JSONObject handle(String path, JSONObject p) throws JSONException {
        String route = path.replaceFirst("^/TAG/rest/", "").replaceFirst("^/AMSWEB/restful/", "");
        try {
            switch (route) {
                // start-up
                case "appVersionInfo": return appVersionInfo(p);
                case "tapp/getFuncStatus2": return ok(db().getJSONObject("settings"));
                case "zipcode/list": return ok(new JSONObject().put("zipCodeList", db().getJSONArray("zipCodes")));
                case "user/pid/check": return pidCheck(p);
                case "cms/cmp/banner6_0": return banners(p);
                case "message/query": return messageQuery(p);
                case "message/read": return messageRead(p);
                case "message/delete": return messageDelete(p);
                // sign-in, registration, password
                case "user/login6": return login(p);
                case "user/extra/data6": return extraData(p);
                case "user/profile": return profileQuery(p);
                case "tapp/queryAccount": return queryAccount(p);
                case "user/migration": return migration(p);
                case "user/register": return register(p);
                case "user/msisdn/otp/verify": return otpVerify(p);
                case "user/msisdn/otp/resend": return otpResend(p);
                case "user/secret/set": return secretSet(p);
                case "user/forgetpw/verify6": return forgetPassword(p);
                case "user/secret/change": return secretChange(p);
                case "user/inactive": return inactive(p);
                case "tapp/deleteAccount": return deleteAccount(p);
                case "device/register":
                case "device/logout":
                case "tapp/guest/updateDevice":
                case "tapp/guest/logoutDevice": return device(route, p);
                case "device/queryPushType": return ok(new JSONObject().put("allowAdv", acct(p).optString("allowAdv")));
                case "device/updatePushType": return updatePushType(p);
                default: return More.handle(route, p);
            }
        } catch (Fail f) {
            return err(f.code, f.getMessage());
        } catch (JSONException e) {
            return err("E0002", "資料格式錯誤");
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    static JSONObject db() {
        return Backend.db;
    }

    /** The account whose field equals value, or null. */
    static JSONObject find(String field, String value) throws JSONException {
        JSONArray list = db().getJSONArray("accounts");
        for (int i = 0; value != null && !value.isEmpty() && i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            if (value.equals(a.optString(field))) {
                return a;
            }
        }
        return null;
    }

    /** The account the request names by msisdn (or key1), else by pid; fails if none. */
    static JSONObject acct(JSONObject p) throws JSONException {
        String msisdn = p.optString("msisdn", p.optString("key1"));
        JSONObject a = msisdn.isEmpty() ? find("pid", p.optString("pid")) : find("msisdn", msisdn);
        if (a == null) {
            throw new Fail("USER_10001", "查無此門號資料");
        }
        if (!p.optString("contractId").isEmpty() && !p.optString("contractId").equals(a.optString("contractId"))) {
            throw new Fail("USER_10008", "合約資料不符");
        }
        return a;
    }

    static String need(JSONObject p, String field) throws JSONException {
        String v = p.optString(field).trim();
        if (v.isEmpty()) {
            throw new Fail("E0002", "缺少必要欄位：" + field);
        }
        return v;
    }

    static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String otp(JSONObject a) throws JSONException {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Backend.otps.put(a.getString("msisdn"), code);
        a.put("otp", code);
        return code;
    }

    static String mask(String s, int keepStart, int keepEnd) {
        if (s.length() <= keepStart + keepEnd) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepStart));
        for (int i = keepStart; i < s.length() - keepEnd; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - keepEnd)).toString();
    }

    static String maskEmail(String email) {
        int at = email.indexOf('@');
        return at < 0 ? email : mask(email.substring(0, at), Math.min(2, at), 0) + email.substring(at);
    }

    /** Postal address as one line: zip, city, district, street. */
    static String address(JSONObject addr) {
        return addr.optString("zip") + addr.optString("city") + addr.optString("state") + addr.optString("address");
    }

    // ---- account blocks (LoginInfo, ProfileParser, UserProfileResponse) ------------------------

    /** The custProfile block, as api.CustProfile reads it (also CustomerProfileResponse). */
    static JSONObject custProfile(JSONObject a) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : new String[] {"pid", "uid", "msisdn", "contractId", "acctId", "companyId", "custId", "custName",
                "billingCycle", "projectCode", "projectName", "projectEffectiveDate", "expiredDate", "birthday", "custType",
                "isMainMsisdn", "isU25", "vipDegree", "vipReward"}) {
            c.put(k, a.optString(k));
        }
        boolean vip = !a.optString("vipDegree").isEmpty();
        boolean postpaid = "postpaid".equals(a.optString("type"));
        String nickname = a.optString("nickname");
        return c.put("displayMsisdn", mask(a.optString("msisdn"), 4, 3)).put("userState", "A").put("contractStatus", "A")
                .put("creditStatus", "N").put("riskStatus", "N").put("imsi", "")
                .put("contractName", a.optString("projectName")).put("contractActiveDate", a.optString("projectEffectiveDate"))
                .put("contractExpiredDate", a.optString("expiredDate")).put("nickName", nickname)
                .put("displayNickname", nickname.isEmpty() ? a.optString("custName") : nickname).put("userName", a.optString("custName"))
                .put("vipType", vip ? "vip" : "non_vip").put("tclubTypeName", vip ? "VIP" + a.optString("vipDegree") : "")
                .put("vipStartDate", "").put("vipEndDate", "").put("barcode", a.optString("pid")).put("gsmToLteFlag", "N")
                .put("memberBenefitUrl", "https://www.example/member").put("sessionToken", a.optString("token"))
                .put("isBl", "N").put("billEditable", postpaid && "Y".equals(a.optString("isMainMsisdn")) ? "Y" : "N")
                .put("paperBillAvailable", postpaid ? "Y" : "N").put("showCompareList", postpaid ? "Y" : "N")
                .put("showSpecialRates", "N");
    }

    static JSONObject userProfile(JSONObject a) throws JSONException {
        JSONObject addr = a.getJSONObject("address");
        String email = a.optString("email");
        return new JSONObject().put("pid", a.optString("pid")).put("msisdn", a.optString("msisdn"))
                .put("email", email).put("maskEmail", maskEmail(email))
                .put("emailStatus", a.optString("emailStatus"))
                .put("emailStatusText", "Y".equals(a.optString("emailStatus")) ? "已驗證" : "未驗證")
                .put("custName", a.optString("nickname").isEmpty() ? a.optString("custName") : a.optString("nickname"))
                .put("mobile", a.optString("msisdn")).put("address", address(addr))
                .put("maskAddress", addr.optString("city") + addr.optString("state") + "****")
                .put("cityText", addr.optString("city")).put("countyText", addr.optString("state"))
                .put("userStatus", "A").put("profileSettingsUrl", "");
    }

    static JSONObject custInfoBrief(JSONObject a) throws JSONException {
        JSONObject addr = a.getJSONObject("address");
        return new JSONObject().put("contractId", a.optString("contractId")).put("msisdn", a.optString("msisdn"))
                .put("billingZipCode", addr.optString("zip")).put("billingCity", addr.optString("city"))
                .put("billingState", addr.optString("state")).put("billingAddr", addr.optString("address"))
                .put("perZipCode", addr.optString("zip")).put("perCity", addr.optString("city"))
                .put("perState", addr.optString("state")).put("perAddr", addr.optString("address"))
                .put("contractStauts", "A")
                .put("maskBillingAddress", addr.optString("city") + addr.optString("state") + "****")
                .put("maskPerAddress", addr.optString("city") + addr.optString("state") + "****");
    }

    /** The blocks of a signed-in account, as LoginInfo and ProfileParser read them. */
    static JSONObject profile(JSONObject a) throws JSONException {
        return new JSONObject().put("isRX", a.optString("isRX")).put("custProfile", custProfile(a))
                .put("custInfoBrief", custInfoBrief(a)).put("userProfile", userProfile(a))
                .put("oldBird5gExp", a.getJSONObject("oldBird5gExp")).put("rtQualify", a.getJSONObject("rtQualify"));
    }

    // ---- start-up ------------------------------------------------------------------------------

    /** 5000, read by VersionInfoResponse: the version entry of the request's osType. */
    static JSONObject appVersionInfo(JSONObject p) throws JSONException {
        JSONObject v = db().getJSONObject("versions").optJSONObject(p.optString("osType"));
        if (v == null) {
            return err("E0003", "不支援的作業系統").put("data", new JSONArray());
        }
        return ok(new JSONArray().put(v));
    }

    /** 5165, read by UserStatusParser. */
    static JSONObject pidCheck(JSONObject p) throws JSONException {
        JSONObject a = find("msisdn", need(p, "msisdn"));
        if (a == null) {
            throw new Fail("USER_10001", "此門號非本公司用戶，請確認後重新輸入");
        }
        if ("prepaid".equals(a.optString("type"))) {
            throw new Fail("USER_20102", "預付卡用戶請由預付卡專區登入");
        }
        return ok(new JSONObject().put("pid", a.optString("pid")).put("uid", a.optString("uid"))
                .put("email", a.optString("email")).put("title", "").put("userStatus", "A")
                .put("requireRegister", a.optString("password").isEmpty() ? "Y" : "N").put("isTstarUser", "Y")
                .put("showIdInput", a.optString("email").isEmpty() ? "Y" : "N").put("contractId", a.optString("contractId")));
    }

    /**
     * 5161, read by HomeInfo (BannerGroup blocks {"message","items"}, and arrays of them): the
     * banner blocks of data.json, each item kept when its "audience" is "all", or "member" for a
     * known postpaid number, or "guest" otherwise.
     */
    static JSONObject banners(JSONObject p) throws JSONException {
        JSONObject a = find("msisdn", p.optString("msisdn"));
        String who = a != null && "postpaid".equals(a.optString("type")) ? "member" : "guest";
        JSONObject home = new JSONObject(db().getJSONObject("homeInfo").toString());
        for (java.util.Iterator<String> keys = home.keys(); keys.hasNext();) {
            String key = keys.next();
            Object block = home.get(key);
            if (block instanceof JSONArray) {
                JSONArray groups = (JSONArray) block;
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject g = groups.optJSONObject(i);
                    if (g != null && g.optJSONArray("items") != null) {
                        g.put("items", keepFor(g.getJSONArray("items"), who));
                    }
                }
                home.put(key, keepFor(groups, who));
            } else if (block instanceof JSONObject && ((JSONObject) block).optJSONArray("items") != null) {
                JSONObject group = (JSONObject) block;
                group.put("items", keepFor(group.getJSONArray("items"), who));
                group.put("banners", group.get("items"));
            }
        }
        return ok(home);
    }

    private static JSONArray keepFor(JSONArray items, String who) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String audience = items.getJSONObject(i).optString("audience", "all");
            if (audience.equals("all") || audience.equals(who)) {
                kept.put(items.get(i));
            }
        }
        return kept;
    }

    /**
     * 5147, read by NotificationListResponse (an array): msgType "EC" lists the messages of the
     * order key1 for the customer id key2; otherwise those of the number key1 (or msisdn).
     */
    static JSONObject messageQuery(JSONObject p) throws JSONException {
        if ("EC".equals(p.optString("msgType"))) {
            JSONArray orders = db().getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.optString("orderNo").equals(p.optString("key1")) || p.optString("key1").isEmpty()
                        && o.optString("custId").equalsIgnoreCase(p.optString("key2"))) {
                    if (!o.optString("custId").equalsIgnoreCase(p.optString("key2"))) {
                        throw new Fail("ORDER_10002", "訂單編號與證號不符");
                    }
                    return ok(o.getJSONArray("messages"));
                }
            }
            throw new Fail("ORDER_10001", "查無訂單資料");
        }
        JSONObject a = acct(new JSONObject().put("msisdn", p.optString("key1", p.optString("msisdn"))));
        if (!p.optString("pid").isEmpty() && !p.optString("pid").equals(a.optString("pid"))) {
            throw new Fail("USER_10004", "帳號資訊不符");
        }
        return ok(a.getJSONArray("messages"));
    }

    /** 5148: marks the messages seqs read, in every list that holds them. */
    static JSONObject messageRead(JSONObject p) throws JSONException {
        JSONArray seqs = p.optJSONArray("seqs");
        int n = 0;
        for (JSONArray list : messageLists()) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                if (contains(seqs, m.optString("seq"))) {
                    m.put("readStatus", "Y");
                    n++;
                }
            }
        }
        return ok(new JSONObject().put("count", n));
    }

    /** 5152, read by NoOpResponse: deletes the number's messages seqs. */
    static JSONObject messageDelete(JSONObject p) throws JSONException {
        JSONArray list = acct(p).getJSONArray("messages");
        JSONArray seqs = p.optJSONArray("seqs");
        for (int i = list.length() - 1; i >= 0; i--) {
            if (contains(seqs, list.getJSONObject(i).optString("seq"))) {
                list.remove(i);
            }
        }
        return ok(new JSONObject());
    }

    private static java.util.List<JSONArray> messageLists() throws JSONException {
        java.util.List<JSONArray> lists = new java.util.ArrayList<>();
        JSONArray accounts = db().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            lists.add(accounts.getJSONObject(i).getJSONArray("messages"));
        }
        JSONArray orders = db().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            lists.add(orders.getJSONObject(i).getJSONArray("messages"));
        }
        return lists;
    }

    // ---- sign-in -------------------------------------------------------------------------------

    /**
     * 5004/5189, read by LoginInfo (also on failure): secret is the lowercase MD5 hex of the typed
     * password. Three failures in a row ask for the captcha; an account with "agreement":"N" must
     * first accept the merger terms (11230, then agreement "Y").
     */
    static JSONObject login(JSONObject p) throws JSONException {
        JSONObject a = find("msisdn", need(p, "msisdn"));
        if (a == null) {
            throw new Fail("USER_10001", "此門號非本公司用戶，請確認後重新輸入");
        }
        if ("prepaid".equals(a.optString("type"))) {
            throw new Fail("USER_20102", "預付卡用戶請由預付卡專區登入");
        }
        if (!a.optString("pid").equals(p.optString("pid"))) {
            throw new Fail("USER_10004", "帳號資訊不符，請重新輸入門號");
        }
        if (a.optString("password").isEmpty()) {
            throw new Fail("USER_10005", "此門號尚未設定密碼，請先註冊");
        }
        if (!a.optString("password").equals(p.optString("secret"))) {
            int fails = a.optInt("loginFailCount") + 1;
            a.put("loginFailCount", fails);
            return err("USER_10002", "密碼錯誤，請重新輸入").put("data", new JSONObject()
                    .put("loginFailCount", String.valueOf(fails)).put("needCaptcha", fails >= 3 ? "Y" : "N"));
        }
        if ("N".equals(a.optString("agreement"))) {
            if (!"Y".equals(p.optString("agreement"))) {
                throw new Fail("11230", "請先同意合併後之服務條款");
            }
            a.put("agreement", "Y");
        }
        a.put("loginFailCount", 0);
        a.put("token", UUID.randomUUID().toString());
        JSONObject data = profile(a).put("isPostpaid", "Y").put("token", a.getString("token")).put("roleType", "1")
                .put("loginFailCount", "0").put("migration", a.optString("migration", "N")).put("needCaptcha", "N")
                .put("isSpreadVascp", "Y").put("showLiteUI", "N");
        if ("Y".equals(p.optString("showOverlays")) && db().optJSONObject("overlays") != null) {
            data.put("overlays", db().getJSONObject("overlays"));
        }
        return ok(data);
    }

    static JSONObject signedIn(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        if (a.optString("token").isEmpty() || !p.has("token") || !a.optString("token").equals(p.optString("token"))) {
            throw new Fail("USER_10009", "登入逾時，請重新登入");
        }
        return a;
    }

    /** 5142, read by ProfileParser. */
    static JSONObject extraData(JSONObject p) throws JSONException {
        return ok(profile(signedIn(p)).put("resultCode", "00000").put("resultText", ""));
    }

    /** 5094, read by UserProfileResponse. */
    static JSONObject profileQuery(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        return ok(new JSONObject().put("userProfile", userProfile(a)).put("custProfile", custProfile(a)));
    }

    /** 5190/5191: msg, isDeleted. */
    static JSONObject queryAccount(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        boolean deleted = "Y".equals(a.optString("deleted"));
        return ok(new JSONObject().put("isDeleted", deleted ? "Y" : "N").put("msg", deleted ? "此帳號已刪除" : ""));
    }

    /** 5173, read by AlertParser: the owner's id (custId) confirms the account migration. */
    static JSONObject migration(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        if (!a.optString("custId").equalsIgnoreCase(p.optString("custId"))) {
            throw new Fail("USER_10010", "證號與門號申辦人資料不符");
        }
        a.put("migration", "N");
        return ok(new JSONObject().put("alertMsg", "帳號資料轉移完成，請重新登入"));
    }

    /** 5166, read by OtpParser: sends the first SMS code to a number without a password. */
    static JSONObject register(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        if (!a.optString("password").isEmpty()) {
            throw new Fail("USER_10006", "此門號已註冊，請直接登入");
        }
        if (!p.optString("email").isEmpty()) {
            a.put("email", p.optString("email")).put("emailStatus", "N");
        }
        a.put("otpCount", 1).put("resendToken", UUID.randomUUID().toString());
        otp(a);
        return ok(otpState(a).put("resendToken", a.getString("resendToken")));
    }

    private static JSONObject otpState(JSONObject a) throws JSONException {
        int count = a.optInt("otpCount");
        return new JSONObject().put("pid", a.optString("pid")).put("otpCount", String.valueOf(count))
                .put("sysOtpCount", String.valueOf(MAX_OTP)).put("showButton", count < MAX_OTP ? "Y" : "N");
    }

    /** 5167/5172, read by OtpVerifyParser: the last code sent to the pid's number. */
    static JSONObject otpVerify(JSONObject p) throws JSONException {
        JSONObject a = acct(new JSONObject().put("pid", need(p, "pid")));
        if (a.optString("otp").isEmpty() || !a.optString("otp").equals(p.optString("otp"))) {
            throw new Fail("USER_10003", "簡訊驗證碼錯誤，請重新輸入");
        }
        a.remove("otp");
        a.put("otpToken", UUID.randomUUID().toString());
        if ("Y".equals(p.optString("sendEmailVerify"))) {
            a.put("emailStatus", "N");
        }
        return ok(new JSONObject().put("pid", a.optString("pid")).put("otpToken", a.getString("otpToken"))
                .put("alertMsg", "驗證成功，請設定密碼"));
    }

    /** 5168, read by OtpParser. */
    static JSONObject otpResend(JSONObject p) throws JSONException {
        JSONObject a = acct(new JSONObject().put("pid", need(p, "pid")));
        if (!a.optString("resendToken").equals(p.optString("resendToken"))) {
            throw new Fail("USER_10011", "請重新申請驗證碼");
        }
        if (a.optInt("otpCount") >= MAX_OTP) {
            throw new Fail("USER_10007", "已超過簡訊驗證碼發送次數");
        }
        a.put("otpCount", a.optInt("otpCount") + 1);
        otp(a);
        return ok(otpState(a).put("resendToken", a.getString("resendToken")));
    }

    /** 5169: sets the password (secret, MD5 hex) after a verified code. */
    static JSONObject secretSet(JSONObject p) throws JSONException {
        JSONObject a = acct(new JSONObject().put("pid", need(p, "pid")));
        if (a.optString("otpToken").isEmpty() || !a.optString("otpToken").equals(p.optString("otpToken"))) {
            throw new Fail("USER_10012", "驗證已失效，請重新驗證");
        }
        a.put("password", need(p, "secret")).remove("otpToken");
        a.put("loginFailCount", 0);
        return ok(new JSONObject());
    }

    /**
     * 5102, read by OtpInfo: a forgotten password; an e-mail or owner's id that the app sends must
     * match (the app sends neither for a carrier number with an e-mail: the code goes by SMS).
     */
    static JSONObject forgetPassword(JSONObject p) throws JSONException {
        JSONObject a = acct(new JSONObject().put("pid", need(p, "pid")));
        boolean byMail = p.optString("email").isEmpty() || p.optString("email").equalsIgnoreCase(a.optString("email"));
        boolean byId = p.optString("custId").isEmpty() || p.optString("custId").equalsIgnoreCase(a.optString("custId"));
        if (!byMail || !byId) {
            throw new Fail("USER_10013", "Email或證號與帳號資料不符");
        }
        int count = a.optInt("otpCount");
        if (a.optString("otp").isEmpty()) {
            count = 0;
        }
        if (count >= MAX_OTP) {
            throw new Fail("USER_10007", "已超過驗證碼發送次數");
        }
        a.put("otpCount", count + 1);
        otp(a);
        return ok(otpState(a));
    }

    /** 5025: oldSecret must be the current password. */
    static JSONObject secretChange(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        if (!a.optString("password").equals(p.optString("oldSecret"))) {
            throw new Fail("USER_10014", "舊密碼錯誤");
        }
        a.put("password", need(p, "secret"));
        return ok(new JSONObject());
    }

    /** 5188: deletes the member account after the password; data.returnMessage. */
    static JSONObject inactive(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        if (!a.optString("password").equals(p.optString("secret"))) {
            throw new Fail("USER_10002", "密碼錯誤，請重新輸入");
        }
        a.put("password", "").put("deleted", "Y").put("token", "");
        return ok(new JSONObject().put("returnMessage", "您的帳號已刪除"));
    }

    /** 5192: data.msg. */
    static JSONObject deleteAccount(JSONObject p) throws JSONException {
        JSONObject a = acct(p);
        a.put("deleted", "Y").put("token", "");
        return ok(new JSONObject().put("msg", "帳號刪除申請已受理"));
    }

    /** 5098/5099/5150/5151: push-device registrations, kept in db.devices. */
    static JSONObject device(String route, JSONObject p) throws JSONException {
        JSONArray devices = db().getJSONArray("devices");
        if (route.endsWith("register") || route.endsWith("updateDevice")) {
            String seq = String.valueOf(devices.length() + 1);
            devices.put(new JSONObject(p.toString()).put("seq", seq).put("active", "Y"));
            return ok(new JSONObject().put("seq", seq));
        }
        JSONArray seqs = p.optJSONArray("seqs");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            boolean match = seqs != null ? contains(seqs, d.optString("seq"))
                    : d.optString("msisdn").equals(p.optString("msisdn")) && !p.optString("msisdn").isEmpty();
            if (match) {
                d.put("active", "N");
            }
        }
        return ok(new JSONObject());
    }

    /** 5194. */
    static JSONObject updatePushType(JSONObject p) throws JSONException {
        String allow = p.optString("allowAdv");
        if (!allow.equals("Y") && !allow.equals("N")) {
            throw new Fail("E0002", "缺少必要欄位：allowAdv");
        }
        acct(p).put("allowAdv", allow);
        return ok(new JSONObject());
    }
}
