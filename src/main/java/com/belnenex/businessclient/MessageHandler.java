package com.belnenex.businessclient;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belnenex.businessclient.tvremote.NewRemoteMainActivity;
import com.belnenex.clientpro.R;

/**
 * The device list's messages: 0 shows the devices found so far, 3 connects to the box that the
 * one-shot discovery found, 4 tells that a shared file cannot be opened, 5 (the network is up)
 * starts a share launch's web server and saved-box connect.
 */
class MessageHandler extends Handler {

    final FindDeviceActivity activity;

    MessageHandler(FindDeviceActivity findDeviceActivity) {
        super();
        activity = findDeviceActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.lock.lock();
                try {
                    activity.displayedDevices.clear();
                    activity.displayedDevices.addAll(activity.devices);
                } finally {
                    activity.lock.unlock();
                }
                activity.deviceAdapter.notifyDataSetChanged();
                break;
            case 3:
                DeviceItem device = (DeviceItem) msg.obj;
                activity.appContext.setDeviceInfo(device.deviceId);
                Intent intent = new Intent(activity, NewRemoteMainActivity.class);
                intent.putExtra("deviceIp", device.ip);
                intent.putExtra("devicePort", device.port);
                intent.putExtra("deviceName", device.name);
                intent.putExtra("speakerPort", device.speakerPort);
                new ConnectDeviceTask(activity).execute(new Intent[]{intent});
                break;
            case 4:
                Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                activity.bindWebServer();
                break;
        }
    }
}
