package com.belnenex.businessclient;

import android.content.Intent;
import android.util.Log;

import com.belnenex.businessclient.tvremote.NewRemoteMainActivity;

/**
 * Completes the connection after password auth succeeds, using the socket, address, name and port
 * the task kept: the link's heartbeat starts and the remote opens.
 */
class AuthCallbackImpl implements AuthCallback {

    final ConnectDeviceTask task;

    AuthCallbackImpl(ConnectDeviceTask t) {
        task = t;
    }

    @Override
    public void onAuthSuccess() {

        task.activity.appContext.setConnection(task.socket, task.ip, task.deviceName, task.port);
        task.activity.connection.start();
        task.activity.startActivity(new Intent(task.activity, NewRemoteMainActivity.class));
        Log.d("belnenex", "auth password success");

    }

}
