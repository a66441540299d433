package com.belnenex.businessclient;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * FindDeviceActivity's connection to the web server: hands the server's port on to the
 * application, where the upload menu reads it.
 */
class WebServerConnection implements ServiceConnection {
    final FindDeviceActivity activity;

    WebServerConnection(FindDeviceActivity act) {
        activity = act;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder iBinder) {
        try {
            ((ContextApp) activity.getApplication()).setWebPort(IHttpServerStub.asInterface(iBinder).getPort());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
    }
}
