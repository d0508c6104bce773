/*
 * Reads the ticket list reply: parseData rebuilds tickets from the "ticketList" array, one
 * TicketInfo per JSON object.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the ticket query (5095): the tickets under "ticketList", each read by TicketInfo.parse.
 */
public class TicketListResponse extends BaseResponse {
    /**
     * Raw list that parseData fills only with TicketInfo objects.
     */
    public List tickets = new ArrayList();

    @Override
    protected void parseData(Object data) {
        // Clears first, so missing data or a missing array leaves an empty list rather than the
        // previous tickets.
        tickets.clear();
        if (data == null || !(data instanceof JSONObject)) return;
        JSONArray list = ((JSONObject) data).optJSONArray("ticketList");
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // Non-object entries are skipped, so tickets can be shorter than the array.
            if (entry == null) continue;
            TicketInfo ticket = new TicketInfo();
            ticket.parse(entry);
            tickets.add(ticket);
        }
    }
}
