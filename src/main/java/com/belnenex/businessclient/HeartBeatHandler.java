/*
 * Drives the heartbeat loop. Each message sends one heartbeat on the connection's current socket
 * and, while the server is not stopped, queues the next message three seconds later. A
 * SocketException during a send, unless the server is stopped, closes the socket's streams and
 * then the socket, and starts a ReconnectRunnable on a new thread.
 */
package com.belnenex.businessclient;

import android.os.Handler;
import android.os.Message;

import java.net.Socket;
import java.net.SocketException;

class HeartBeatHandler extends Handler {

    final HeartBeatServer server;

    HeartBeatHandler(HeartBeatServer heartBeatServer) {
        super();
        server = heartBeatServer;
    }

    public void handleMessage(Message msg) {
        // With no connection or no socket the send is skipped, but the loop still reschedules
        // below.
        if (server.connection != null) {
            Socket socket = server.connection.getSocket();
            if (socket != null) {
                try {
                    server.sendHeartBeat(socket);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof SocketException && ! server.stopped) {
                        if (server.connection.getSocket() != null) {
                            try {
                                server.connection.getSocket().getInputStream().close();
                                server.connection.getSocket().getOutputStream().close();
                                server.connection.getSocket().close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }

                        (new Thread(new ReconnectRunnable(this))).start();
                    }
                }
            }
        }

        if (! server.stopped) {
            // ReconnectRunnable removes this same message 0 to end the loop.
            this.sendEmptyMessageDelayed(0, 3000L);
        }

    }
}
