/*
 * Plain pair of a display text and its value, both starting empty.
 */
package api;

/* 顯示字串 */
public class TextValue {
    public String text = "";
    public String value = "";

    public TextValue() {
    }

}
