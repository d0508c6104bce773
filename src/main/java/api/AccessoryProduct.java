/*
 * Holds the text fields of one accessory product, all starting as empty strings.
 */
package api;

/**
 * One accessory product (ProductParser).
 */
public class AccessoryProduct {
    public String productId = "";
    public String productName = "";
    public String oriPrice = "";
    public String discPrice = "";
    public String imageUrl = "";
    public String productUrl = "";
    public String rebateRate = "";
    public String rebateInfo = "";
    public String saleType = "";
    public String saleTypeDesc = "";
}
