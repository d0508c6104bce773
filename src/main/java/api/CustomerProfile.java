/*
 * Plain serializable holder for one number under a customer, with its account ids, statuses,
 * billing cycle and project. Every field is text.
 */
package api;

import java.io.Serializable;

/**
 * One number under the customer (CustomerProfileResponse "custProfiles"); isMainMsisdn stays the raw "Y"/"N".
 */
public class CustomerProfile implements Serializable {
    public String msisdn = "";
    public String displayMsisdn = "";
    public String contractId = "";
    public String acctId = "";
    public String companyId = "";
    public String userState = "";
    public String custId = "";
    public String contractStatus = "";
    public String creditStatus = "";
    public String riskStatus = "";
    public String billingCycle = "";
    public String projectCode = "";
    public String imsi = "";
    public String birthday = "";
    public String custType = "";
    /**
     * Unlike CustProfile.isMainMsisdn this is a String, so test it with equals("Y").
     */
    public String isMainMsisdn = "";
}
