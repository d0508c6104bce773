/*
 * Runs when the user accepts the confirmation dialog. It logs an analytics event suffixed with the
 * service's ubaText, then has the owning activity submit the apply request for that service.
 */
package com.oblemex.activity.account;

import android.content.DialogInterface;

import app.util.Analytics;

class ConfirmApplyListener implements DialogInterface.OnClickListener {
  final ApplyClickListener applyListener;

  ConfirmApplyListener(ApplyClickListener listener) {
    applyListener = listener;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    Analytics.logEvent(applyListener.activity.currentPageId, "AA_VAS_APPLY_" + applyListener.serviceItem.ubaText);
    applyListener.activity.applyService(applyListener.serviceItem);
  }
}
