/*
 * Builds a list of Settings projects from a JSON array. Each project gets its title from
 * projectName, its code from amount and its selected flag from bestChoice. parseDetails turns each
 * detailList object into a KeyValueList section titled by name, holding nameText/desc pairs from
 * itemList, and attaches it to the project's children.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectListResponse extends BaseResponse {
    /* 專案清單 */
    public List<Settings> projects = new ArrayList<>();

    public ProjectListResponse() {
    }

    /**
     * Sections are added in array order. A null parent or array adds nothing.
     */
    private void parseDetails(Settings parent, JSONArray array) {
        if (parent == null || array == null) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObject = array.optJSONObject(i);

            KeyValueList section = new KeyValueList();
            section.title = itemObject.optString("name");

            JSONArray detailArray = itemObject.optJSONArray("itemList");
            if (detailArray != null) {
                for (int j = 0; j < detailArray.length(); j++) {
                    section.add(
                            detailArray.optJSONObject(j).optString("nameText"),
                            detailArray.optJSONObject(j).optString("desc")
                    );
                }
            }

            parent.children.add(section);
        }
    }

    @Override
    protected void parseData(Object data) {
        // The type check runs before clearing, so a non-array payload keeps the previous projects.
        if (data == null || !(data instanceof JSONArray)) return;

        if (this.projects != null) this.projects.clear();

        JSONArray array = (JSONArray) data;
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObject = array.optJSONObject(i);

            Settings item = new Settings();
            item.title = itemObject.optString("projectName");
            item.code = itemObject.optString("amount");
            // Only an exact "Y" selects a project, and several projects can be selected if the
            // server marks them.
            item.selected = itemObject.optString("bestChoice").equals("Y");

            parseDetails(item, itemObject.optJSONArray("detailList"));

            this.projects.add(item);
        }

    }
}
