/*
 * Holds three strings, first, second and third, all starting empty.
 */
package api;

/* 三個欄位字串 */
public class TripleText {
    public String first = "";
    public String second = "";
    public String third = "";

    public TripleText() {
    }

}
