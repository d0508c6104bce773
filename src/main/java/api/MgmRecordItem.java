/*
 * Holds one referral record: its type, dates, number, amount and period, all as text.
 */
package api;

/**
 * One referral record (MgmRewardResponse).
 */
public class MgmRecordItem {
    public String mgmType = "";
    public String date = "";
    public String msisdn = "";
    public String agreeDate = "";
    public String effectiveAmt = "";
    public String effectiveDate = "";
    public String effectivePeriod = "";
}
