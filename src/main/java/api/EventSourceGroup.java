/*
 * Top level under each bill: an event source label plus the ChargeGroup objects parsed from its
 * chargeItemList.
 */
package api;

import java.util.ArrayList;
import java.util.List;

public class EventSourceGroup {

	public String eventSource;
	public List chargeGroups = new ArrayList();
	
}
