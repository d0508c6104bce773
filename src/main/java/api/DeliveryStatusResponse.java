/*
 * Parses a JSON array of delivery orders into RoamingWifiOrderInfo items, one per object entry,
 * kept in payload order. onParsed, an override of the base hook, stores this instance in the
 * static AppHelper.deliveryStatus field, where other code can read it. Every value is kept as a
 * normalized string.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/* 查詢宅配 */
public class DeliveryStatusResponse extends BaseResponse {
    /**
     * Cleared at the start of every parseData call and then refilled in array order.
     */
    public List<RoamingWifiOrderInfo> deliveries = new ArrayList<>();

    /**
     * Publishes this instance to AppHelper.deliveryStatus after the base handling, so
     * readers there see the last parsed response.
     */
    @Override
    protected void onParsed() {
        super.onParsed();
        // The field is static, so each parsed instance replaces the one stored before it, and
        // readers see whichever response was published last.
        AppHelper.deliveryStatus = this;
    }

    private void resetFields() {
        deliveries.clear();
    }

    @Override
    protected void parseData(Object data) {
        // Clearing comes before the type check, so a null or non-array payload leaves deliveries
        // empty rather than holding the previous result.
        resetFields();
        if (data == null || !(data instanceof JSONArray)) return;

        JSONArray array = (JSONArray) data;
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObject = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped. The index still advances, so the
            // entries after them are still read.
            if (itemObject == null) continue;

            RoamingWifiOrderInfo item = new RoamingWifiOrderInfo();
            // Each value is passed through AppHelper.normalizeText after optString, which gives ""
            // for a missing key. Every field stays a string, including qty, price, amount and
            // editable, so any numeric or flag conversion is up to readers.
            item.deliverName = AppHelper.normalizeText(itemObject.optString("deliverName"));
            item.returnWayName = AppHelper.normalizeText(itemObject.optString("returnWayName"));
            item.statusText = AppHelper.normalizeText(itemObject.optString("statusText"));
            item.statusMessage = AppHelper.normalizeText(itemObject.optString("statusMessage"));
            item.distributorCode = AppHelper.normalizeText(itemObject.optString("distributorCode"));
            item.orderId = AppHelper.normalizeText(itemObject.optString("orderId"));
            item.userName = AppHelper.normalizeText(itemObject.optString("userName"));
            item.phone = AppHelper.normalizeText(itemObject.optString("phone"));
            item.departureDate = AppHelper.normalizeText(itemObject.optString("departureDate"));
            item.departureTime = AppHelper.normalizeText(itemObject.optString("departureTime"));
            item.arrivalDate = AppHelper.normalizeText(itemObject.optString("arrivalDate"));
            item.arrivalTime = AppHelper.normalizeText(itemObject.optString("arrivalTime"));
            item.deliver = AppHelper.normalizeText(itemObject.optString("deliver"));
            item.returnWay = AppHelper.normalizeText(itemObject.optString("returnWay"));
            item.ratePlan = AppHelper.normalizeText(itemObject.optString("ratePlan"));
            item.ratePackage = AppHelper.normalizeText(itemObject.optString("ratePackage"));
            item.country = AppHelper.normalizeText(itemObject.optString("country"));
            item.qty = AppHelper.normalizeText(itemObject.optString("qty"));
            item.orderStatus = AppHelper.normalizeText(itemObject.optString("orderStatus"));
            item.duration = AppHelper.normalizeText(itemObject.optString("duration"));
            item.orderedAt = AppHelper.normalizeText(itemObject.optString("orderedAt"));
            item.payment = AppHelper.normalizeText(itemObject.optString("payment"));
            item.paymentStatus = AppHelper.normalizeText(itemObject.optString("paymentStatus"));
            item.price = AppHelper.normalizeText(itemObject.optString("price"));
            item.amount = AppHelper.normalizeText(itemObject.optString("amount"));
            item.editable = AppHelper.normalizeText(itemObject.optString("editable"));
            item.machineType = AppHelper.normalizeText(itemObject.optString("machineType"));
            item.noticeArrival = AppHelper.normalizeText(itemObject.optString("noticeArrival"));
            deliveries.add(item);
        }
    }
}
