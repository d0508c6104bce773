package api;

/* key value 組字串 */
public class KeyValue {
    /**
     * Both fields default to empty strings, so a fresh instance needs no null checks.
     */
    public String key = "";
    public String value = "";

    public KeyValue() {
    }

}
