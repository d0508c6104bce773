/*
 * Plain holder pairing a label with a value, both starting empty.
 */
package api;

/* 標題 value */
public class LabelValue {
    public String label = "";
    public String value = "";

    public LabelValue() {
    }

}
