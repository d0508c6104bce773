/*
 * Plain holder for one bill's summary and display switches. Amounts, dates and switches are all
 * kept as the text received, with no numeric or boolean conversion here.
 */
package api;

import java.util.ArrayList;
import java.util.List;

/**
 * One bill (BillParser): the summary in BillParser.billInfo, and each entry of BillParser.bills with its
 * itemised charges in eventSources (EventSourceGroup). Flags stay the raw "Y"/"N".
 */
public class BillInfo {
    /** detailType / mpDetailType value whose detail text opens detailUrl / mpDetailUrl. */
    public static final String LINK_TYPE = "link";

    public String totDebt = "";
    public String dueDate = "";
    public String billDate = "";
    public String billingCycle = "";
    public String preBalance = "";
    public String prePaid = "";
    public String curBalance = "";
    public String curPayment = "";
    public String billingMessage = "";
    public String paymentText = "";
    /**
     * The three show flags are strings, so test them with equals rather than treating them as
     * booleans.
     */
    public String showPaymentButton = "";
    public String showPayment = "";
    public String showDetail = "";
    public String mpDetailType = "";
    public String mpDetailText = "";
    public String mpDetailUrl = "";
    public String accountNum = "";
    public String contractId = "";
    public String detailType = "";
    public String detailText = "";
    public String detailUrl = "";
    public String billingNote = "";
    public String combineNote = "";
    /**
     * Raw list: nothing here fixes its element type, so every reader must cast each element.
     */
    public List eventSources = new ArrayList();
}
