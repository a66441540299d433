package com.belnenex.businessclient;

import android.widget.Toast;

import com.belnenex.clientpro.R;

/**
 * After joining a box's hotspot: looks for the box there once (message 3 connects to it);
 * otherwise says so and searches again.
 */
class WifiConnectCallback {

    final FindDeviceActivity activity;

    WifiConnectCallback(FindDeviceActivity findDeviceActivity) {
        activity = findDeviceActivity;
    }

    void onResult(boolean connected) {
        if (connected) {
            new Thread(new Runnable() {
                public void run() {
                    activity.startDiscovery();
                }
            }).start();
        } else {
            Toast.makeText(activity, R.string.wifi_join_failed, Toast.LENGTH_SHORT).show();
            activity.searchEnabled = true;
        }
    }
}
