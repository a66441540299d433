package com.belnenex.businessclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import com.belnenex.clientpro.R;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;

/**
 * Joins the box's Wi-Fi (an open network whose SSID holds a part of the SSID filter of
 * res/raw/update) and looks for the box there. Returns RESULT_OK with the box (deviceIp,
 * devicePort, deviceName, speakerPort), or 1 when there is none, so that the device list opens.
 */
public class AutoConnectWifiActivity extends Activity {
    private WifiManager wifiManager;
    private String ssidFilter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.auto_connect_wifi);
        setContentView(text);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            InputStream in = getResources().openRawResource(R.raw.update);
            ssidFilter = UpdateConfig.fromStream(in).getSsidFilter();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            public void run() {
                final Intent box = joinWifi() ? findBox() : null;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (box != null) {
                            setResult(RESULT_OK, box);
                        } else {
                            setResult(1);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private boolean isBoxSsid(String ssid) {
        if (ssid == null || ssidFilter == null) {
            return false;
        }
        for (String s : ssidFilter.split(":")) {
            if (s.length() > 0 && ssid.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private boolean onBoxWifi() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && isBoxSsid(info.getSSID());
    }

    /**
     * True when the phone is on the box's Wi-Fi, joining the first one the scan shows if needed
     * and waiting up to ten seconds for it.
     */
    private boolean joinWifi() {
        if (onBoxWifi()) {
            return true;
        }
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return false;
        }
        for (ScanResult r : results) {
            if (isBoxSsid(r.SSID)) {
                new WifiHelper(this).joinOpenNetwork(r.SSID, r.BSSID);
                for (int i = 0; i < 20 && !onBoxWifi(); i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
                return onBoxWifi();
            }
        }
        return false;
    }

    /**
     * Sends the discovery probe on the Wi-Fi, as the device list does, and makes the first reply
     * the result.
     */
    private Intent findBox() {
        byte[] text = "FindECloudBox".getBytes();
        byte[] probe = new byte[50];
        probe[15] = (byte) text.length;
        System.arraycopy(text, 0, probe, 20, text.length);
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
            ds.setBroadcast(true);
            ds.setSoTimeout(1000);
            for (int i = 0; i < 3; i++) {
                ds.send(new DatagramPacket(probe, probe.length, FindDeviceActivity.getBroadcastAddress(this), 48689));
                byte[] buf = new byte[1024];
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                try {
                    ds.receive(reply);
                } catch (java.net.SocketTimeoutException e) {
                    continue;
                }
                String[] parts = new String(buf, 0, reply.getLength()).split(":");
                if (parts[0].startsWith("ECloudBox516Pro") && parts.length >= 4) {
                    Intent box = new Intent();
                    box.putExtra("deviceIp", reply.getAddress().getHostAddress());
                    box.putExtra("deviceName", parts[1]);
                    box.putExtra("devicePort", Integer.parseInt(parts[2]));
                    box.putExtra("speakerPort", Integer.parseInt(parts[3]));
                    return box;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        return null;
    }
}
