/*
 * Holds one service ticket's fields, filled by parse from a JSONObject; a null source leaves every
 * field unchanged.
 */
package api;

import org.json.JSONObject;

public class TicketInfo {
    public String status = "";
    public String callType = "";
    public String ownerUnit = "";
    public String questionType = "";
    public String ticketId = "";
    public String ticketOwner = "";
    public String ticketResult = "";
    public String openDateText = "";
    public String closeDateText = "";

    public void parse(JSONObject src) {
        if (src == null) {
            return;
        }
        // Two JSON keys differ from their fields: tStatus fills status and callType3 fills
        // callType, while the rest match. Missing keys give empty strings through optString.
        status = src.optString("tStatus");
        callType = src.optString("callType3");
        questionType = src.optString("questionType");
        ticketId = src.optString("ticketId");
        ticketOwner = src.optString("ticketOwner");
        ticketResult = src.optString("ticketResult");
        ownerUnit = src.optString("ownerUnit");
        closeDateText = src.optString("closeDateText");
        openDateText = src.optString("openDateText");
    }
}
