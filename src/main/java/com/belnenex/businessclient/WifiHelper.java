package com.belnenex.businessclient;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi calls for joining a box's open hotspot.
 */
class WifiHelper {

    private final WifiManager wifiManager;

    WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Adds the open network and switches to it; false when either step is refused.
     */
    boolean joinOpenNetwork(String ssid, String bssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int netId = wifiManager.addNetwork(config);
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    boolean isConnectedTo(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }
}
