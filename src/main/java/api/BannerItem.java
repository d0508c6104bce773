/*
 * Holds one banner's text fields and fills them from a JSON object. Every value is read with
 * optString and passed through AppHelper.normalizeText.
 */
package api;

import org.json.JSONObject;

import app.util.AppHelper;

/**
 * One banner or card of the home data (BannerGroup "items"). linkType "1" opens the link in a web
 * view, "11" in the browser, anything else as an app link.
 */
public class BannerItem {
    public String bannerId = "";
    public String title = "";
    public String content = "";
    public String imageUrl = "";
    public String linkUrl = "";
    public String linkType = "";
    public String trackingCode = "";

    protected void parse(JSONObject json) {
        // A null object returns at once and leaves every field as it was; unlike BannerGroup,
        // nothing is reset here.
        if (json == null) return;
        // optString gives an empty string for a missing key before normalizeText sees it.
        this.bannerId = AppHelper.normalizeText(json.optString("bannerId"));
        this.title = AppHelper.normalizeText(json.optString("title"));
        this.content = AppHelper.normalizeText(json.optString("content"));
        this.imageUrl = AppHelper.normalizeText(json.optString("imageUrl"));
        this.linkUrl = AppHelper.normalizeText(json.optString("linkUrl"));
        this.linkType = AppHelper.normalizeText(json.optString("linkType"));
        this.trackingCode = AppHelper.normalizeText(json.optString("trackingCode"));
    }
}
