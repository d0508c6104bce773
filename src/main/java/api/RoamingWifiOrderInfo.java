/*
 * Holds one rental Wi-Fi order: the customer, travel dates and times, delivery and return choices,
 * rate, quantity, status and payment. Every field, including qty, price, amount and editable, is
 * kept as text exactly as received.
 */
package api;

/**
 * One rental Wi-Fi order (DeliveryStatusResponse).
 */
public class RoamingWifiOrderInfo {
    public String deliverName = "";
    public String returnWayName = "";
    public String statusText = "";
    public String statusMessage = "";
    public String distributorCode = "";
    public String orderId = "";
    public String userName = "";
    public String phone = "";
    public String departureDate = "";
    public String departureTime = "";
    public String arrivalDate = "";
    public String arrivalTime = "";
    public String deliver = "";
    public String returnWay = "";
    public String ratePlan = "";
    public String ratePackage = "";
    public String country = "";
    public String qty = "";
    public String orderStatus = "";
    public String duration = "";
    public String orderedAt = "";
    public String payment = "";
    public String paymentStatus = "";
    public String price = "";
    public String amount = "";
    /**
     * A text flag rather than a boolean, so compare it as a string.
     */
    public String editable = "";
    public String machineType = "";
    public String noticeArrival = "";
}
