/*
 * Holds one reply's note, times and content, with an optional button and two feedback links.
 */
package api;

/**
 * One reply under a Q&A record (IssueListResponse "subList").
 */
public class IssueReply {
    public String issueNote = "";
    public String date = "";
    public String replyContent = "";
    public String replyTime = "";
    public boolean showButton = false;
    public String likeUrl = "";
    public String angryUrl = "";
}
