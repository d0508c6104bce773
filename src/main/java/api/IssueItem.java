/*
 * Holds one Q&A record: its type, note and status, the read and button flags, feedback links, and
 * the replies as IssueReply objects.
 */
package api;

import java.util.ArrayList;
import java.util.List;

/**
 * One Q&A record with its replies (IssueListResponse "issueList").
 */
public class IssueItem {
    public String issueId = "";
    public boolean isRead = false;
    public boolean showButton = false;
    public String issueType = "";
    public String issueNote = "";
    public String status = "";
    public String date = "";
    public String replyContent = "";
    public String replyTime = "";
    public String likeUrl = "";
    public String angryUrl = "";
    /**
     * Starts empty rather than null, so a record without replies can be iterated directly.
     */
    public List<IssueReply> replies = new ArrayList<IssueReply>();
}
