/*
 * Turns a JSON array payload into MessageItem objects appended to notifications, skipping entries
 * that are not objects.
 */
package api;

import java.util.ArrayList;

import app.util.AppHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationList extends BaseResponse {
    public ArrayList notifications = new ArrayList();

    @Override
    protected void parseData(Object data) {
        // Expects the payload to be an array rather than an object, and any other type adds
        // nothing. Entries are appended without clearing, so earlier items remain.
        if ((data != null) && (data instanceof JSONArray)) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i = i + 1) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    MessageItem message = new MessageItem();
                    message.seq = item.optString("seq");
                    message.title = item.optString("title");
                    message.body = item.optString("body");
                    message.action = item.optString("action");
                    message.actionParam = item.optString("actionParam");
                    // The read status is normalized before the comparison, so only a normalized
                    // value of Y marks the item as read.
                    message.read = AppHelper.normalizeText(item.optString("readStatus")).equals("Y");
                    message.createTime = item.optString("createTime");
                    notifications.add(message);
                }
            }
        }
    }
}
