/*
 * Holds one basic service of the number: month, fee type, name, number, status and category.
 */
package api;

/**
 * One basic service of the number (FeeListParser); statusText starts as the raw status.
 */
public class FeeItem {
    public String feeMonth = "";
    public String servFeeType = "";
    public String servName = "";
    public String servNo = "";
    public String status = "";
    public String statusText = "";
    public String serviceCategory = "";
}
