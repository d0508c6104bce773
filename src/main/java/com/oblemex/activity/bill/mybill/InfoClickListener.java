/*
 * Handles a card's info button. When infoButtonMessage is set, it shows a two-button dialog whose
 * confirm goes to InfoConfirmListener. Otherwise it opens infoButtonUrl with the infoButtonSso
 * flag, and when both are empty it does nothing.
 */
package com.oblemex.activity.bill.mybill;

import android.view.View;

import api.ValueAddedService;

import app.util.AppHelper;

class InfoClickListener implements View.OnClickListener {

    /**
     * Both fields are package-visible so InfoConfirmListener can read the activity and the
     * service.
     */
    final AddValueService service;  // handler of activity
    final ValueAddedService vas;    // target item

    InfoClickListener(AddValueService s, ValueAddedService v) { service = s; vas = v; }

    @Override
    public void onClick(View v) {
        if (!vas.infoButtonMessage.isEmpty()) {
            service.showTwoButtonDialog("", "" + vas.infoButtonMessage, new InfoConfirmListener(this), null);
        } else if (!vas.infoButtonUrl.isEmpty()) {
            // no confirmation text, open the link directly
            AppHelper.openUrl(service, vas.infoButtonUrl, vas.infoButtonSso);
        }

        return;
    }
}
