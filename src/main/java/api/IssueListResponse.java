/*
 * Reads a list of support issues, each with its own replies, plus a reminder message. parseData
 * builds one IssueItem per issueList element and calls parseSubReplies to add that element's
 * subList entries. onParsed then stores this response in the static AppHelper.issueList.
 */
package api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class IssueListResponse extends BaseResponse {
    public String remindMessage = "";
    public ArrayList issues = new ArrayList();

    public IssueListResponse() {
    }

    /**
     * Appends one IssueReply per subList element to the item's replies; without subList, the item
     * keeps no replies.
     */
    private void parseSubReplies(IssueItem item, JSONObject issueObject) {
        if (item == null || issueObject == null) {
            return;
        }

        JSONArray replies = issueObject.optJSONArray("subList");
        if (replies == null) {
            return;
        }

        for (int replyIndex = 0; replyIndex < replies.length(); replyIndex++) {
            // A non-object element gives null here, and the next line then throws, since this loop
            // does not skip such elements.
            JSONObject reply = replies.optJSONObject(replyIndex);
            IssueReply issueReply = new IssueReply();
            issueReply.issueNote = reply.optString("issueNote");
            issueReply.date = reply.optString("date");
            issueReply.replyContent = reply.optString("replyContent");
            issueReply.replyTime = reply.optString("replyTime");
            issueReply.showButton = reply.optString("showButton").equals("Y");
            issueReply.likeUrl = reply.optString("likeUrl");
            issueReply.angryUrl = reply.optString("angryUrl");
            item.replies.add(issueReply);
        }
    }

    @Override
    protected void onParsed() {
        // Runs the base class's handling first, then publishes this response itself, not a copy,
        // as the shared issue list.
        super.onParsed();
        AppHelper.issueList = this;
    }

    @Override
    protected void parseData(Object data) {
        // Returns before the clear, so a null or non-object payload leaves issues and
        // remindMessage as an earlier call left them.
        if (data == null || !(data instanceof JSONObject)) {
            return;
        }

        issues.clear();
        JSONObject json = (JSONObject) data;
        remindMessage = json.optString("remindMessage");
        JSONArray issueList = json.optJSONArray("issueList");
        if (issueList == null) {
            return;
        }

        for (int index = 0; index < issueList.length(); index++) {
            // As with replies, a non-object element gives null and the reads below throw.
            JSONObject issueObject = issueList.optJSONObject(index);
            IssueItem issueItem = new IssueItem();
            issueItem.issueId = issueObject.optString("issueId");
            // Read counts as true unless the value is exactly "N"; a missing isRead gives "" and
            // so true.
            issueItem.isRead = !issueObject.optString("isRead").equals("N");
            // showButton is true only for "Y"; a missing key gives false.
            issueItem.showButton = issueObject.optString("showButton").equals("Y");
            issueItem.issueType = issueObject.optString("issueType");
            issueItem.issueNote = issueObject.optString("issueNote");
            issueItem.status = issueObject.optString("status");
            issueItem.date = issueObject.optString("date");
            issueItem.replyContent = issueObject.optString("replyContent");
            issueItem.replyTime = issueObject.optString("replyTime");
            issueItem.likeUrl = issueObject.optString("likeUrl");
            issueItem.angryUrl = issueObject.optString("angryUrl");
            parseSubReplies(issueItem, issueObject);
            issues.add(issueItem);
        }
    }
}
