package com.belnenex.businessclient;

import android.app.ProgressDialog;

import java.util.ArrayList;

/**
 * Joins a box's open hotspot in the background behind the progress dialog, then tells the
 * callback whether the phone is on it (within 15 s).
 */
class WifiConnector {

    final FindDeviceActivity activity;
    private final ProgressDialog dialog;
    private WifiConnectCallback callback;

    WifiConnector(FindDeviceActivity findDeviceActivity, ProgressDialog progressDialog) {
        activity = findDeviceActivity;
        dialog = progressDialog;
    }

    void setCallback(WifiConnectCallback wifiConnectCallback) {
        callback = wifiConnectCallback;
    }

    /**
     * network is [BSSID, "open-network", SSID]; only open networks are joined.
     */
    void connect(final ArrayList<String> network, final boolean isOpen, boolean isWep) {
        dialog.show();
        new Thread(new Runnable() {
            public void run() {
                String ssid = network.get(2);
                boolean joined = isOpen && activity.wifiHelper.joinOpenNetwork(ssid, network.get(0));
                long end = System.currentTimeMillis() + 15000;
                while (joined && !activity.wifiHelper.isConnectedTo(ssid)) {
                    if (System.currentTimeMillis() > end) {
                        joined = false;
                        break;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        joined = false;
                    }
                }
                final boolean connected = joined;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        callback.onResult(connected);
                    }
                });
            }
        }).start();
    }
}
