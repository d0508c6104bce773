/*
 * Handles a service card's cancel button. It logs an analytics event tagged with the service's
 * ubaText. It then shows a confirm dialog when cancelMessage is set, or else opens cancelUrl
 * directly with the buttonSso flag.
 */
package com.oblemex.activity.bill.mybill;

import android.view.View;

import api.ValueAddedService;

import app.util.Analytics;
import app.util.AppHelper;

class CancelClickListener implements View.OnClickListener {
    final AddValueService service;  // handler of activity
    final ValueAddedService vas;    // target item

    CancelClickListener(AddValueService s, ValueAddedService v) { service = s; vas = v; }

    @Override
    public void onClick(View v) {
        Analytics.trackEvent(this.service.currentPageId,"AA_VAS_CL_" + this.vas.ubaText);

        // cancellation button clicked, show confirm dialog
        if (!vas.cancelMessage.isEmpty()) {
            // The dialog's confirm action goes to ConfirmDialogListener, which reads this
            // listener's service and vas. When neither a message nor a URL is set, the click only
            // logs the event.
            service.showTwoButtonDialog("", "" + vas.cancelMessage, new ConfirmDialogListener(this), null);

        } else if (!vas.cancelUrl.isEmpty()) {
            // no confirmation text, open the link directly
            AppHelper.openUrl(service, vas.cancelUrl, vas.buttonSso);

        }
        return;
    }

}
