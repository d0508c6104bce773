/*
 * Handles the confirm button of the cancel dialog. It logs a submit event, then either posts the
 * in-app cancel request through AddValueService.requestAddService when cancelUrl is empty, or
 * opens that URL with the buttonSso flag.
 */
package com.oblemex.activity.bill.mybill;

import android.content.DialogInterface;

import app.util.Analytics;
import app.util.AppHelper;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final CancelClickListener cancelListener;

    ConfirmDialogListener(CancelClickListener c) { cancelListener = c; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event name adds SBM to the click event's name, so opening the dialog and confirming
        // it are logged as separate events.
        Analytics.trackEvent(cancelListener.service.currentPageId,"AA_VAS_CL_SBM_" + cancelListener.vas.ubaText);

        if (this.cancelListener.vas.cancelUrl.isEmpty()) {
            // request service => cancel service, refresh list while it's done
            cancelListener.service.requestAddService(cancelListener.vas);

        } else if (!this.cancelListener.vas.cancelUrl.isEmpty()) {
            // open the link if it isn't empty
            AppHelper.openUrl(cancelListener.service, cancelListener.vas.cancelUrl, cancelListener.vas.buttonSso);
        }
        return;
    }
}
