/*
 * Holds the session as static fields that the request builders and screens read directly.
 * setLoginInfo copies a login reply's tokens, flags, attached records and overlay settings, and
 * passes its customer profile to setCustProfile. setCustProfile copies the profile one field at a
 * time. clear() resets almost everything to the defaults the fields start with.
 */
package app.util;

import java.util.Calendar;

import api.AccountDetail;
import api.CustProfile;
import api.LoginInfo;
import api.OldBirdInfo;
import api.RenewInfo;

/**
 * Session state of the running app: who is logged in and the profile of the current number.
 * Filled by setLoginInfo after a login and by setCustProfile from a profile reply; clear() empties it
 * on logout and session expiry.
 */
public abstract class AppSession {

    /**
     * Neither setter changes it. The only write in this class is clear() setting it to false.
     */
    public static boolean loggedIn = false;

    /**
     * token and appToken both get the login reply's token. sessionToken comes from the customer
     * profile instead.
     */
    public static String token = "";
    public static String appToken = "";
    public static String sessionToken = "";
    /**
     * password is not written by either setter, only emptied by clear().
     */
    public static String password = "";
    /**
     * Set to the same value as msisdn by setCustProfile, so the two match after every profile
     * load.
     */
    public static String loginMsisdn = "";

    public static String pid = "";
    public static String uid = "";
    public static String msisdn = "";
    public static String contractId = "";
    public static String companyId = "";
    public static String custId = "";
    public static String acctId = "";
    public static String custName = "";
    public static String custType = "";
    public static String birthday = "";
    public static String billingCycle = "";
    public static String projectCode = "";
    public static String projectName = "";
    public static String projectEffectiveDate = "";
    public static String expiredDate = "";
    public static String contractName = "";
    public static String contractActiveDate = "";
    public static String contractExpiredDate = "";
    public static String displayNickname = "";
    public static String nickName = "";
    public static String userName = "";
    public static String vipType = "";
    public static String vipDegree = "";
    public static String vipReward = "";
    public static String vipStartDate = "";
    public static String vipEndDate = "";
    public static String tclubTypeName = "";
    public static String barcode = "";
    public static String gsmToLteFlag = "";
    public static String memberBenefitUrl = "";
    /**
     * Not filled by the setters. clear() empties it.
     */
    public static String pendingNotice = "";
    // "0" means the installed version is current (BaseActivity.checkAppVersion).
    public static String updateStatus = "0";

    /**
     * isRx comes from LoginInfo, and the other flags come from the customer profile.
     */
    public static boolean isMainMsisdn = false;
    public static boolean isU25 = false;
    public static boolean isRx = false;
    public static boolean isBl = false;
    public static boolean billEditable = false;
    public static boolean paperBillAvailable = false;
    public static boolean showCompareList = false;
    public static boolean showSpecialRates = false;

    /**
     * Replaced on every setLoginInfo call, even when the reply leaves them null.
     */
    public static String overlayImageUrl = "";
    public static String overlayLinkUrl = "";
    public static String overlayButtonText = "";
    public static String overlayAppButtonText = "";
    public static String overlayUbaAction = "";

    /**
     * Not touched by the setters or by clear(), so it keeps its value across a logout.
     */
    public static Calendar lastActiveTime = null;

    /**
     * accountDetail keeps its earlier value when a login reply has no userProfile. oldBirdInfo and
     * renewInfo are always replaced, possibly with null.
     */
    public static AccountDetail accountDetail = null;
    public static OldBirdInfo oldBirdInfo = null;
    public static RenewInfo renewInfo = null;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * msisdn is "" after clear(), so this becomes false on logout and isGuestLogin with it.
     */
    public static boolean hasMsisdn() {
        return !msisdn.isEmpty();
    }

    /** A number is known (profile without a login). */
    public static boolean isGuestLogin() {
        return !loggedIn && hasMsisdn();
    }

    /**
     * A null reply changes nothing. A null custProfile leaves the earlier profile fields in place
     * instead of clearing them.
     */
    public static void setLoginInfo(LoginInfo info) {
        if (info == null) return;
        token = info.token;
        appToken = info.token;
        isRx = info.isRX;
        if (info.custProfile != null) setCustProfile(info.custProfile);
        if (info.userProfile != null) accountDetail = info.userProfile;
        oldBirdInfo = info.oldBird5gExp;
        renewInfo = info.rtQualify;
        overlayImageUrl = info.overlayImageUrl;
        overlayLinkUrl = info.overlayLinkUrl;
        overlayButtonText = info.overlayButtonText;
        overlayAppButtonText = info.overlayAppButtonText;
        overlayUbaAction = info.overlayUbaAction;
    }

    /**
     * Overwrites every profile field, including msisdn, contractId and acctId, which the request
     * builders read. isRx and the login tokens are left alone.
     */
    public static void setCustProfile(CustProfile profile) {
        if (profile == null) return;
        pid = profile.pid;
        uid = profile.uid;
        msisdn = profile.msisdn;
        loginMsisdn = profile.msisdn;
        contractId = profile.contractId;
        companyId = profile.companyId;
        custId = profile.custId;
        acctId = profile.acctId;
        custName = profile.custName;
        custType = profile.custType;
        birthday = profile.birthday;
        billingCycle = profile.billingCycle;
        projectCode = profile.projectCode;
        projectName = profile.projectName;
        projectEffectiveDate = profile.projectEffectiveDate;
        expiredDate = profile.expiredDate;
        contractName = profile.contractName;
        contractActiveDate = profile.contractActiveDate;
        contractExpiredDate = profile.contractExpiredDate;
        displayNickname = profile.displayNickname;
        nickName = profile.nickName;
        userName = profile.userName;
        vipType = profile.vipType;
        vipDegree = profile.vipDegree;
        vipReward = profile.vipReward;
        vipStartDate = profile.vipStartDate;
        vipEndDate = profile.vipEndDate;
        tclubTypeName = profile.tclubTypeName;
        barcode = profile.barcode;
        gsmToLteFlag = profile.gsmToLteFlag;
        memberBenefitUrl = profile.memberBenefitUrl;
        sessionToken = profile.sessionToken;
        isMainMsisdn = profile.isMainMsisdn;
        isU25 = profile.isU25;
        isBl = profile.isBl;
        billEditable = profile.billEditable;
        paperBillAvailable = profile.paperBillAvailable;
        showCompareList = profile.showCompareList;
        showSpecialRates = profile.showSpecialRates;
    }

    /**
     * updateStatus returns to "0" rather than "", matching its initial value. Every other String
     * becomes "", every flag false, and every attached record null.
     */
    public static void clear() {
        loggedIn = false;
        token = appToken = sessionToken = password = loginMsisdn = "";
        pid = uid = msisdn = contractId = companyId = custId = acctId = custName = custType = "";
        birthday = billingCycle = projectCode = projectName = projectEffectiveDate = expiredDate = "";
        contractName = contractActiveDate = contractExpiredDate = displayNickname = nickName = userName = "";
        vipType = vipDegree = vipReward = vipStartDate = vipEndDate = tclubTypeName = barcode = "";
        gsmToLteFlag = memberBenefitUrl = pendingNotice = "";
        updateStatus = "0";
        isMainMsisdn = isU25 = isRx = isBl = false;
        billEditable = paperBillAvailable = showCompareList = showSpecialRates = false;
        overlayImageUrl = overlayLinkUrl = overlayButtonText = overlayAppButtonText = overlayUbaAction = "";
        accountDetail = null;
        oldBirdInfo = null;
        renewInfo = null;
    }
}
