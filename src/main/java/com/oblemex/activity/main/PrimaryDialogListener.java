/*
 * Handles the button of the HTML dialog that DisconnectClickListener passes next to
 * earlyRightBtnText. When earlyRightBtnAction is exactly "BROWSER", it logs "AA_5G_DISC_EC" and
 * opens earlyRightBtnUrl. The dialog is dismissed in every case.
 */
package com.oblemex.activity.main;

import android.content.DialogInterface;

import app.util.Analytics;
import app.util.AppHelper;

class PrimaryDialogListener implements DialogInterface.OnClickListener {
    final DisconnectClickListener parent;
    PrimaryDialogListener(DisconnectClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (parent.trialInfo.earlyRightBtnAction.equals("BROWSER")) {
            Analytics.logEvent(parent.activity.currentPageId, "AA_5G_DISC_EC");
            AppHelper.openUrlInBrowser(parent.activity, parent.trialInfo.earlyRightBtnUrl);
        }
        dialog.dismiss();
    }
}
