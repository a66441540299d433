package com.belnenex.businessclient;

import android.widget.Toast;

import com.belnenex.clientpro.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A share launch's connect: links the app to the box, sends the session's auth, waits up to 2 s
 * for the web server's port that the box fetches from, then hands the share on.
 */
class DeviceConnectRunnable implements Runnable {

    final FindDeviceActivity activity;
    final DeviceItem device;

    DeviceConnectRunnable(FindDeviceActivity findDeviceActivity, DeviceItem deviceItem) {
        activity = findDeviceActivity;
        device = deviceItem;
    }

    public void run() {
        ContextApp app = activity.appContext;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(InetAddress.getByName(device.ip), device.port), 3000);
            app.setConnection(s, device.ip, device.name, device.port);
            app.setSpeakerPort(device.speakerPort);
            activity.sendAuth(s, app.nextSessionId(), "onelong");
            long end = System.currentTimeMillis() + 2000;
            while (app.getWebPort() <= 0 && System.currentTimeMillis() < end) {
                Thread.sleep(100L);
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.handleShareIntent();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, R.string.connect_err_try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
