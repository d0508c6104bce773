/*
 * Handles the info dialog's confirm button. It opens the service's infoButtonUrl with its
 * infoButtonSso flag, but only when that URL is non-empty; a message-only info button does nothing
 * further on confirm.
 */
package com.oblemex.activity.bill.mybill;

import android.content.DialogInterface;

import app.util.AppHelper;

class InfoConfirmListener implements DialogInterface.OnClickListener {
    final InfoClickListener infoListener;

    InfoConfirmListener(InfoClickListener i) { infoListener = i; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // open the link if it isn't empty
        if (!this.infoListener.vas.infoButtonUrl.isEmpty()) {
            AppHelper.openUrl(infoListener.service, infoListener.vas.infoButtonUrl, infoListener.vas.infoButtonSso);
        }
        return;
    }
}
