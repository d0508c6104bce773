/*
 * Button handler for DisconnectClickListener's confirm alert: pressing any button only dismisses
 * the dialog.
 */
package com.oblemex.activity.main;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final DisconnectClickListener parent;
    DismissDialogListener(DisconnectClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
