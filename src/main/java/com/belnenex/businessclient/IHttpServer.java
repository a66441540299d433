/*
 * Binder interface for a local HTTP server: start it, ask whether it is running and which port it
 * uses, and set its path.
 */
package com.belnenex.businessclient;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHttpServer extends IInterface {
    void start() throws RemoteException;

    boolean isRunning() throws RemoteException;

    int getPort() throws RemoteException;

    void setPath(String path) throws RemoteException;
}
