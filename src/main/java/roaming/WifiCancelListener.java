/*
 * Cancel-button handler for one Wi-Fi order row: it asks for confirmation, and only a confirmation
 * through ConfirmCancelListener starts the cancel request.
 */
package roaming;

import android.view.View;

import api.RoamingWifiOrderInfo;

class WifiCancelListener implements View.OnClickListener {
    final RoamingWifiFragment2 fragment;
    final RoamingWifiOrderInfo orderInfo;

    WifiCancelListener(RoamingWifiFragment2 fragment, RoamingWifiOrderInfo orderInfo){
        this.fragment = fragment;
        this.orderInfo = orderInfo;
    }

    @Override
    public void onClick(View v) {
        fragment.showConfirmDialog(fragment.context, "", "確定要取消此筆WiFi分享器預約", new ConfirmCancelListener(this), null);
    }
}
