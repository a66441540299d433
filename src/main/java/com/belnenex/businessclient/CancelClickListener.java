/*
 * Dialog button handler whose click only cancels the dialog it belongs to.
 */
package com.belnenex.businessclient;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final ImageControl control;
    CancelClickListener(ImageControl imageControl) {
        control = imageControl;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
