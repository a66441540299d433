/*
 * Runs on a worker thread after the heartbeat hits a socket error. It opens a new socket to the
 * connection's host and port, installs it on the connection and attaches the existing session id
 * again. Success resets the server's failure count to 0. On the third failure in a row it opens
 * FindDeviceActivity with isReconnect, stops the server service and drops the pending heartbeat
 * message.
 */
package com.belnenex.businessclient;

import android.content.Intent;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class ReconnectRunnable implements Runnable {

    final HeartBeatHandler handler;

    ReconnectRunnable(HeartBeatHandler h) {
        handler = h;
    }

    public void run() {
        Socket socket = new Socket();

        try {
            InetSocketAddress address = new InetSocketAddress(
                    InetAddress.getByName(handler.server.connection.getHost()),
                    handler.server.connection.getPort());
            socket.connect(address, 3000);
            // The connect waits at most three seconds, and reads on the new socket time out after
            // two.
            socket.setSoTimeout(2000);
            handler.server.connection.setSocket(socket);
            handler.server.attachSession(handler.server.connection.getSessionId(), "Onelong");
            Log.i("com.belnenex.businessclient", "reconnected");
            handler.server.reconnectAttempts = 0;
        } catch (Exception e) {
            e.printStackTrace();
            ++handler.server.reconnectAttempts;
            // The count carries across runs and only a success resets it, so after failures 1 and
            // 2 the next heartbeat error starts another try.
            if (handler.server.reconnectAttempts > 2) {
                Intent intent = new Intent(handler.server, FindDeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Required when starting an activity from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isReconnect", true);
                handler.server.startActivity(intent);
                // Setting stopped also ends the handler's rescheduling, alongside removeMessages
                // below.
                handler.server.stopped = true;
                handler.server.stopSelf();
                handler.removeMessages(0);
            }
        }
    }
}
