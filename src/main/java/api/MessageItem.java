/*
 * Holds one message: its id, title, body, action with parameter, creation time and read flag.
 */
package api;

/**
 * One message of the message centre (NotificationListResponse, NotificationList).
 */
public class MessageItem {
    public String seq = "";
    public String title = "";
    public String body = "";
    public String action = "";
    public String actionParam = "";
    public String createTime = "";
    public boolean read = false;
}
