/*
 * Holds one data-plan usage line: its value and unit, the display text, and an optional button
 * with its link and icon.
 */
package api;

/**
 * One usage line of the data plan (DataPlanInfo short and long details).
 */
public class DetailItem {
    public String type = "";
    public String value = "";
    public String text = "";
    public String unit = "";
    public String desc = "";
    public String buttonText = "";
    public String buttonUrl = "";
    public String icon = "";
}
