package com.belnenex.businessclient;

import android.content.DialogInterface;

/**
 * Positive button of the no-root dialog: the user has read the tip, and the dialog closes.
 */
class NoRootConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoRootConfirmListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
