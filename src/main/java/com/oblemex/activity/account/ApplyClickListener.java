/*
 * Handles the apply button on one service row. The row's agreement checkbox must be checked first.
 * Then it either opens the service's own URL in a browser or asks for confirmation through
 * ConfirmApplyListener, which calls back into the activity.
 */
package com.oblemex.activity.account;

import android.view.View;
import android.widget.CheckBox;

import api.ServiceItem;

import app.util.AppHelper;

class ApplyClickListener implements View.OnClickListener {
  final SvcGroupApplyActivity activity;
  final CheckBox agreementCheck;
  final ServiceItem serviceItem;

  ApplyClickListener(SvcGroupApplyActivity activity, CheckBox check, ServiceItem item) {
    this.activity = activity;
    agreementCheck = check;
    serviceItem = item;
  }

  @Override
  public void onClick(View view) {
    // When the box is unchecked, only a reminder alert is shown and nothing is sent.
    if (agreementCheck.isChecked()) {
      if (!serviceItem.openUrl.isEmpty()) {
        AppHelper.openUrlInBrowser(activity, serviceItem.openUrl);
      } else {
        activity.showTwoButtonDialog("", "確定要申請【" + serviceItem.svcName + "】?", new ConfirmApplyListener(this), null);
      }
    } else {
      activity.showAlertWithButton("", "請勾選同意【" + serviceItem.svcName + "線上契約內容】", "我知道了");
    }
  }
}
