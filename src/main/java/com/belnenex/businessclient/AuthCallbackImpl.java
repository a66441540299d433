package com.belnenex.businessclient;

import android.util.Log;

/**
 * Completes the connection after password auth succeeds, using the socket, address, name and port
 * the task kept.
 */
class AuthCallbackImpl implements AuthCallback {

    final ConnectDeviceTask task;

    AuthCallbackImpl(ConnectDeviceTask t) {
        task = t;
    }

    @Override
    public void onAuthSuccess() {

        task.activity.appContext.setConnection(task.socket, task.ip, task.deviceName, task.port);
        Log.d("belnenex", "auth password success");

    }

}
