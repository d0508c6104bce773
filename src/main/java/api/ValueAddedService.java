/*
 * Holds one applied value-added service: its ids, status and tariff, an optional cancel button, a
 * main button and an info button, and the detail lines as LabelValue entries. The three buttons
 * each have their own show flag, text and link fields.
 */
package api;

import java.util.ArrayList;
import java.util.List;

/**
 * One applied value-added service (VasAppliedResponse "appliedList"); contentList holds LabelValue lines.
 */
public class ValueAddedService {
    public String systemType = "";
    public String svcId = "";
    public String svcName = "";
    public String svcGroup = "";
    public String remindMessage = "";
    public String status = "";
    public String tariffType = "";
    public String iconUrl = "";
    public String landingPageUrl = "";
    public boolean showCancelButton = false;
    public String cancelMessage = "";
    public String cancelUrl = "";
    public String buttonText = "";
    public String buttonUrl = "";
    /**
     * Separate flag for the main button; infoButtonSso covers the info button on its own.
     */
    public boolean buttonSso = false;
    public boolean showInfoButton = false;
    public String infoButtonMessage = "";
    public String infoButtonText = "";
    public String infoButtonUrl = "";
    public boolean infoButtonSso = false;
    public String ubaText = "";
    /**
     * Starts empty rather than null.
     */
    public List<LabelValue> contentList = new ArrayList<LabelValue>();
}
