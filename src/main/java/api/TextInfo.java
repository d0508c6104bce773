/*
 * Plain holder for four text fields, each defaulting to empty.
 */
package api;

public class TextInfo {
    public String label = "";
    public String value = "";
    public String hint = "";
    public String extra = "";
}
