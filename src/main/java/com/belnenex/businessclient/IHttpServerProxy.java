/*
 * Client side of IHttpServer over a Binder. Each call writes the interface token and any argument
 * into a Parcel and transacts with the code that the stub's onTransact matches: setPath 1, start
 * 2, isRunning 3, getPort 4. It rethrows any exception the reply carries and recycles both Parcels
 * in finally.
 */
package com.belnenex.businessclient;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IHttpServerProxy implements IHttpServer {
    private IBinder remote;

    IHttpServerProxy(IBinder binder) {
        this.remote = binder;
    }

    public void start() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.belnenex.businessclient.IHttpServer");
            // Flag 0 makes the call synchronous, so reply is filled when transact returns.
            this.remote.transact(2, data, reply, 0);
            // readException rethrows an exception that the stub wrote, before any result is read.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public void setPath(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.belnenex.businessclient.IHttpServer");
            data.writeString(path);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public IBinder asBinder() {
        return this.remote;
    }

    public boolean isRunning() throws RemoteException {
        boolean running = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("com.belnenex.businessclient.IHttpServer");
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            // The stub writes 1 for true and 0 for false; any nonzero value reads as running.
            if (0 != reply.readInt()) {
                running = true;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return running;
    }

    public int getPort() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int port;
        try {
            data.writeInterfaceToken("com.belnenex.businessclient.IHttpServer");
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            // If readException throws, the port is never read and the exception propagates after
            // finally recycles both Parcels.
            port = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return port;
    }
}
