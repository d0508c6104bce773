/*
 * Holds one list of banners plus a message. parse rebuilds both from a JSON object, adding
 * BannerItem entries in array order.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

/**
 * One block of the home data: its banners in server order, or a message when it has none. Parsing
 * null (a missing block) leaves it empty.
 */
public class BannerGroup {
    public List<BannerItem> items = new ArrayList<BannerItem>();
    public String message = "";

    protected void parse(JSONObject json) {
        // Clears first, so a reused group never keeps banners or a message from an earlier parse,
        // even when json is null.
        items.clear();
        message = "";
        if (json == null) return;
        message = AppHelper.normalizeText(json.optString("message"));
        JSONArray list = json.optJSONArray("items");
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so items can be shorter than the
            // server array.
            if (entry == null) continue;
            BannerItem item = new BannerItem();
            item.parse(entry);
            items.add(item);
        }
    }
}
