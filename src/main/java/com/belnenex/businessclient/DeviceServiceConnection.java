package com.belnenex.businessclient;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DeviceServiceConnection implements ServiceConnection {
    final MainActivity activity;

    DeviceServiceConnection(MainActivity act) {
        activity = act;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder iBinder) {
        // Stores the bound server proxy. A disconnect leaves this reference in place.
        activity.httpServer = HttpServerStub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }
}
