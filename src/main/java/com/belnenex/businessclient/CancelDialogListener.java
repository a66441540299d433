/*
 * Dialog button listener that cancels the dialog whose button was clicked, whichever button that
 * is.
 */
package com.belnenex.businessclient;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelDialogListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
