/*
 * Receives the binder of the bound HTTP server service and keeps its IHttpServerStub interface in
 * activity.httpServer, where the connect task and mainHandler message 1 read it. It also copies
 * the server's port into ContextApp. A RemoteException while reading the port is only printed, and
 * the web port is then not set.
 */
package com.belnenex.businessclient;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class DeviceServiceConnection implements ServiceConnection {
    final MainActivity activity;

    DeviceServiceConnection(MainActivity act) {
        activity = act;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder iBinder) {
        activity.httpServer = IHttpServerStub.asInterface(iBinder);
        try {
            // The upload menu reads the port from the application.
            ((ContextApp) activity.getApplication()).setWebPort(activity.httpServer.getPort());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
    }
}
