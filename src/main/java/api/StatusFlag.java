/*
 * Plain holder for a flag string, which defaults to N, with message and detail.
 */
package api;

public class StatusFlag {
    public String flag = "N";
    public String message = "";
    public String detail = "";
}
