/*
 * Holds one payment: account, dates, amount, channel, institution, status and failure reason, all
 * as text.
 */
package api;

/**
 * One payment of the payment history (PaymentHistoryResponse).
 */
public class PaymentRecord {
    public String accountNum = "";
    public String payDate = "";
    public String settlementDate = "";
    public String payAmount = "";
    public String paymentChannel = "";
    public String institution = "";
    public String paymentStatus = "";
    public String failureReason = "";
    public String dealerCode = "";
}
