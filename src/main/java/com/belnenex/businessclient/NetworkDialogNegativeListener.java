package com.belnenex.businessclient;

import android.content.DialogInterface;

/**
 * "Cancel" on the no-network dialog: leaves the app.
 */
class NetworkDialogNegativeListener implements DialogInterface.OnClickListener {

    final FindDeviceActivity activity;

    NetworkDialogNegativeListener(FindDeviceActivity findDeviceActivity) {
        activity = findDeviceActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
