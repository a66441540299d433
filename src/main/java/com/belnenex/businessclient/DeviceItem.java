/*
 * Row model for the device list, built either from a Wi-Fi scan result, which sets only
 * scanResult, or from name, address, port and id strings. Both constructors start a countdown at
 * 10 that resetTimeout restores and decreaseTimeout lowers.
 */
package com.belnenex.businessclient;

import android.net.wifi.ScanResult;

class DeviceItem {

    final FindDeviceActivity activity;
    ScanResult scanResult;
    /**
     * Chooses what DeviceListAdapter shows: SSID and BSSID for scan rows, name and ip for the
     * others.
     */
    boolean fromScan;
    String name;
    String ip;
    int speakerPort;
    String deviceId;
    int port;
    int timeout;

    DeviceItem(FindDeviceActivity findDeviceActivity, ScanResult scanResult) {
        activity = findDeviceActivity;
        this.scanResult = scanResult;
        fromScan = true;
        timeout = 10;
    }

    DeviceItem(FindDeviceActivity findDeviceActivity, String name, String ip, String port, String speakPort, String deviceId) {

        activity = findDeviceActivity;
        this.name = name;
        this.ip = ip;
        fromScan = false;
        timeout = 10;
        this.deviceId = deviceId;
        // A null or non-numeric port is only logged and leaves port at 0; speakerPort below
        // follows the same rule.
        try {
            this.port = Integer.valueOf(port);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            speakerPort = Integer.valueOf(speakPort);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void resetTimeout() {
        timeout = 10;
    }

    /**
     * Counts down one step per call from the 10 set by the constructors and resetTimeout, and
     * stays at 0.
     */
    public void decreaseTimeout() {

        // Clamps at zero, so after ten calls further calls keep returning 0 from getTimeout.
        if (--timeout < 0) {
            timeout = 0;
        }
    }

    public int getTimeout() {
        return timeout;
    }

}
