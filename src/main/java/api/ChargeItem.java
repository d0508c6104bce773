/*
 * Leaf of the bill detail tree. BillParser sets revenueMny through formatMoney, so it is "" when
 * the amount isn't numeric.
 */
package api;

public class ChargeItem {

	public String chargeType;
	public String itemDesc;
	public String revenueMny;
	
}
