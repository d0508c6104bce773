/*
 * Handles a click on the 5G disconnect control: it logs "AA_5G_DISC" and then shows the
 * early-leave popup from trialInfo. The three dialog listener classes receive this instance so
 * they can reach both the activity and trialInfo.
 */
package com.oblemex.activity.main;

import android.view.View;

import api.FiveGTrialInfo;

import app.util.Analytics;

class DisconnectClickListener implements View.OnClickListener {

    final MainActivity activity;
    final FiveGTrialInfo trialInfo;

    DisconnectClickListener(MainActivity activity, FiveGTrialInfo trialInfo) {
        this.activity = activity;
        this.trialInfo = trialInfo;
    }

    @Override
    public void onClick(View view) {
        Analytics.logEvent(activity.currentPageId, "AA_5G_DISC");
        // If either button action is empty, a plain confirm alert is shown and pressing it only
        // dismisses.
        if (this.trialInfo.earlyLeftBtnAction.isEmpty() || this.trialInfo.earlyRightBtnAction.isEmpty()) {
            activity.showConfirmAlert(trialInfo.earlyPopupTitle, trialInfo.earlyPopupContent, new DismissDialogListener(this));
        } else {
            activity.showHtmlDialog(trialInfo.earlyPopupTitle, trialInfo.earlyPopupContent, trialInfo.earlyRightBtnText, trialInfo.earlyLeftBtnText, new PrimaryDialogListener(this), new SecondaryDialogListener(this));
        }
    }
}
