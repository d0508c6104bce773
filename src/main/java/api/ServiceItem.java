/*
 * Holds one plan of a value-added-service group: its prices as raw values and display text,
 * contract link, promotion id and button state.
 */
package api;

/**
 * One plan of a value-added-service group (VasAppliedResponse "svcList").
 */
public class ServiceItem {
    public String svcId = "";
    public String svcName = "";
    public String applyDesc = "";
    public String sort = "";
    public String price = "";
    public String promotePrice = "";
    public String priceText = "";
    public String oriPriceText = "";
    public String iconUrl = "";
    public String buttonText = "";
    /**
     * The three button switches are independent: a button can be visible yet disabled, or checked.
     */
    public boolean buttonDisable = false;
    public boolean buttonChecked = false;
    public boolean buttonVisible = false;
    public String statusDesc = "";
    public String disableReason = "";
    public String feature = "";
    public String contract = "";
    public String contractUrl = "";
    public String promoId = "";
    public String openUrl = "";
    /**
     * A text flag, not a boolean.
     */
    public String is24mLimit = "";
    public String ubaText = "";
}
