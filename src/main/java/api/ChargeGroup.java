/*
 * Middle level of the bill detail tree: a named group whose items list BillParser fills with
 * ChargeItem objects.
 */
package api;

import java.util.ArrayList;
import java.util.List;

public class ChargeGroup {

	public String itemGroupName;
	public List items = new ArrayList();
	
}
