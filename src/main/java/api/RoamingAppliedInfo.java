/*
 * Holds one applied roaming package with its status, time-zone note and optional button.
 * Server-side and local times are kept as separate strings, and nothing here converts between
 * them.
 */
package api;

/**
 * One applied data-roaming package (RoamingListInfo).
 */
public class RoamingAppliedInfo {
    public String appliedId = "";
    public String countryId = "";
    public String countryName = "";
    public String applyDays = "";
    public String effectiveTime = "";
    public String localEffectiveTime = "";
    public String expiryTime = "";
    public String localExpiryTime = "";
    public String status = "";
    public String statusCode = "";
    public String gmtNote = "";
    public String gmtValue = "";
    /**
     * The only boolean field; buttonText and changeText hold the display text for the button.
     */
    public boolean showButton = false;
    public String buttonText = "";
    public String changeText = "";
    public String systemTime = "";
}
