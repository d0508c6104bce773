/*
 * Groups an entries list with name, value and description strings; the list starts empty.
 */
package api;

import java.util.ArrayList;
import java.util.List;

public class NoticeData {
    public List entries;
    public String name = "";
    public String value = "";
    public String description = "";

    public NoticeData() {
        entries = new ArrayList();
    }
}
