/*
 * Holds a name, a description and an untyped item list that starts empty.
 */
package api;

import java.util.ArrayList;
import java.util.List;

/* 名稱 說明 項目 */
public class NamedItemGroup {
    public String name = "";
    public String description = "";
    public List items = new ArrayList<>();

    public NamedItemGroup() {
    }

}
