/*
 * Holds a name and a value string, both starting empty.
 */
package api;

public class NameValue {
    public String name = "";
    public String value = "";
}
