/*
 * Holds the text of one announcement: a picture link and two buttons, each a label paired with a
 * link.
 */
package api;

/**
 * Announcement dialog content (AppConfig "announceInfo").
 */
public class AnnounceInfo {
    public String ver = "";
    public String picUrl = "";
    public String btn1Text = "";
    public String btn1Url = "";
    public String btn2Text = "";
    public String btn2Url = "";
}
