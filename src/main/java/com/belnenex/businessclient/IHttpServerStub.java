/*
 * Server side of IHttpServer: a subclass implements the four methods, and this Binder unpacks
 * incoming transactions into calls on them. asInterface returns the local object when the binder
 * is in the same process and otherwise wraps it in IHttpServerProxy, so callers use a single
 * interface either way.
 */
package com.belnenex.businessclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IHttpServerStub extends Binder implements IHttpServer {
    public static IHttpServer asInterface(IBinder binder) {
        Object result;
        // A null binder gives null rather than a proxy.
        if (binder == null) {
            result = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.belnenex.businessclient.IHttpServer");
            if (localInterface != null && localInterface instanceof IHttpServer) {
                result = (IHttpServer) localInterface;
            } else {
                result = new IHttpServerProxy(binder);
            }
        }

        return (IHttpServer) result;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Each known code checks the interface token first and writes the no-exception marker before
     * any result, the order IHttpServerProxy reads. Unknown codes go to Binder's own handling, and
     * its result is returned.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        switch (code) {
            case 1:
                data.enforceInterface("com.belnenex.businessclient.IHttpServer");
                this.setPath(data.readString());
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.belnenex.businessclient.IHttpServer");
                this.start();
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface("com.belnenex.businessclient.IHttpServer");
                boolean running = this.isRunning();
                reply.writeNoException();
                reply.writeInt(running ? 1 : 0);
                break;
            case 4:
                data.enforceInterface("com.belnenex.businessclient.IHttpServer");
                int port = this.getPort();
                reply.writeNoException();
                reply.writeInt(port);
                break;
            // Replies with the interface descriptor.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.belnenex.businessclient.IHttpServer");
                break;
            default:
                handled = super.onTransact(code, data, reply, flags);
        }

        return handled;
    }

    public IHttpServerStub() {
        // Registering this object under the descriptor lets queryLocalInterface in asInterface
        // find it within the same process.
        this.attachInterface(this, "com.belnenex.businessclient.IHttpServer");
    }
}
