package com.belnenex.businessclient;

import java.net.Socket;

/**
 * Asks the box for its apps (GETAPPINFOSEVNET) and reads the answer with readHandshake. Message 8
 * shows them in the tools grid; message 9 tries again.
 */
class ConnectThread extends Thread {
    final MainActivity activity;
    private final Socket socket;

    ConnectThread(MainActivity act, Socket s) {
        activity = act;
        socket = s;
    }

    @Override
    public void run() {
        boolean loaded = false;
        try {
            // Pending input is dropped first, so the answer is read from its start.
            activity.drainSocket();
            socket.getOutputStream().write("GETAPPINFOSEVNET\r\n1\r\n\r\n".getBytes());
            socket.getOutputStream().flush();
            loaded = activity.readHandshake(socket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.mainHandler.sendEmptyMessage(loaded ? 8 : 9);
    }
}
