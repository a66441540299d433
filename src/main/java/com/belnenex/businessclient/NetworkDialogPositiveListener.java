package com.belnenex.businessclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Yes" on the no-network dialog: opens the Wi-Fi settings.
 */
class NetworkDialogPositiveListener implements DialogInterface.OnClickListener {

    final FindDeviceActivity activity;

    NetworkDialogPositiveListener(FindDeviceActivity findDeviceActivity) {
        activity = findDeviceActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
