/*
 * Confirm-button handler that passes the order id held by its WifiCancelListener to the fragment's
 * cancelWifiOrder.
 */
package roaming;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {

    final WifiCancelListener listener;
    ConfirmCancelListener(WifiCancelListener listener){this.listener = listener;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.fragment.cancelWifiOrder(listener.orderInfo.orderId);
    }
}
