package com.oblemex.activity.bill.mybill;

import android.view.View;

import api.ValueAddedService;

import app.util.AppHelper;

class InfoClickListener implements View.OnClickListener {

    final AddValueService service;  // handler of activity
    final ValueAddedService vas;    // target item

    InfoClickListener(AddValueService s, ValueAddedService v) { service = s; vas = v; }

    @Override
    public void onClick(View v) {
        if (!vas.infoConfirmMessage.isEmpty()) {
            service.showTwoButtonDialog("", "" + vas.infoConfirmMessage, new InfoConfirmListener(this), null);
        } else if (!vas.infoUrl.isEmpty()) {
            // no confirmation text, open the link directly
            AppHelper.openUrl(service, vas.infoUrl, vas.infoUrlParam);
        }

        return;
    }
}
