/*
 * Turns one JSON object payload into five lists. parseCategories builds two two-level category
 * trees, general and network, and parseItems builds three flat name/value lists. parseData empties
 * every list first and then fills each one from its own array key, so a parse replaces the earlier
 * content rather than adding to it. A missing array key leaves its list empty.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListResponse extends BaseResponse {
    public List<NoticeData> genCategories = new ArrayList<>();

    public List<NoticeData> netCategories = new ArrayList<>();
    /* 通訊障礙發生位置 */
    public List<NameValue> receptionLocations = new ArrayList<>();
    public List<NameValue> lteTypes = new ArrayList<>();
    /* 通訊反應項目 */
    public List<NameValue> receptionItems = new ArrayList<>();

    public CategoryListResponse() {
    }

    /* 重設欄位 */
    private void clearLists() {
        // The list fields are public and non-final, so each one is null-checked before it is
        // cleared.
        if (this.genCategories != null) this.genCategories.clear();
        if (this.netCategories != null) this.netCategories.clear();
        if (this.receptionLocations != null) this.receptionLocations.clear();
        if (this.lteTypes != null) this.lteTypes.clear();
        if (this.receptionItems != null) this.receptionItems.clear();
    }

    /**
     * Builds one NoticeData per entry, taking name from callType, value from crmName and
     * description from crmValue. Each childList object becomes a TextInfo in the entry's entries
     * list, taking label from parent, value from callType, hint from crmName and extra from
     * crmValue.
     */
    private void parseCategories(JSONArray array, List<NoticeData> target) {
        if (array == null) return;

        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObject = array.optJSONObject(i);
            // A non-object entry gives a null itemObject. The exception thrown when reading it is
            // caught below, that entry is left out of target, and the loop goes on with the next
            // index.
            try {
                NoticeData item = new NoticeData();
                item.name = itemObject.optString("callType");
                item.value = itemObject.optString("crmName");
                item.description = itemObject.optString("crmValue");

                JSONArray secondArray = itemObject.optJSONArray("childList");
                if (secondArray != null) {
                    for (int j = 0; j < secondArray.length(); j++) {
                        JSONObject secondObject = secondArray.optJSONObject(j);
                        // Non-object children are skipped quietly, while a non-object top-level
                        // entry reaches the catch.
                        if (secondObject == null) continue;
                        TextInfo item2 = new TextInfo();
                        item2.label = secondObject.optString("parent");
                        item2.value = secondObject.optString("callType");
                        item2.hint = secondObject.optString("crmName");
                        item2.extra = secondObject.optString("crmValue");
                        item.entries.add(item2);
                    }
                }

                target.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flat variant: each entry yields a NameValue built from itemName and itemValue. A bad entry
     * is handled the same way as in parseCategories, so it is dropped and the loop continues.
     */
    private void parseItems(JSONArray array, List<NameValue> target) {
        if (array == null) return;

        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObject = array.optJSONObject(i);
            try {
                NameValue item = new NameValue();
                item.name = itemObject.optString("itemName");
                item.value = itemObject.optString("itemValue");
                target.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseData(Object data) {
        // The type check runs before clearLists, so a null or non-object payload keeps the lists
        // from the previous parse untouched.
        if (data == null || !(data instanceof JSONObject)) return;

        clearLists();

        JSONObject dataObject = (JSONObject) data;

        JSONArray array = dataObject.optJSONArray("genCategoryList");
        this.parseCategories(array, this.genCategories);

        array = dataObject.optJSONArray("netCategoryList");
        this.parseCategories(array, this.netCategories);

        array = dataObject.optJSONArray("receptionLocationList");
        this.parseItems(array, this.receptionLocations);

        array = dataObject.optJSONArray("lteTypeList");
        this.parseItems(array, this.lteTypes);

        array = dataObject.optJSONArray("receptionList");
        this.parseItems(array, this.receptionItems);
    }

}
