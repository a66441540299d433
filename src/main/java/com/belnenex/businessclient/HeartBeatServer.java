package com.belnenex.businessclient;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Keeps the box link alive: a "HeartBeat" command on it every 3 s from its own thread, a broken
 * link reconnected under the same session, and after three failed reconnects the device list
 * reopened in reconnect mode (HeartBeatHandler, ReconnectRunnable).
 */
public class HeartBeatServer extends Service {

    BoxConnection connection;
    volatile boolean stopped;
    int reconnectAttempts;
    private Thread heartBeatThread;
    private volatile Looper looper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connection = BoxConnection.of((ContextApp) getApplication());
        stopped = false;
        reconnectAttempts = 0;
        if (heartBeatThread == null) {
            heartBeatThread = new Thread(new HeartBeatRunnable(this));
            heartBeatThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        if (looper != null) {
            looper.quit();
        }
        super.onDestroy();
    }

    /**
     * The heartbeat loop: a looper on the calling thread that HeartBeatHandler runs on.
     */
    void runHeartBeat() {
        Looper.prepare();
        looper = Looper.myLooper();
        new HeartBeatHandler(this).sendEmptyMessage(0);
        Looper.loop();
    }

    void sendHeartBeat(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write("HeartBeat\r\n\r\n".getBytes());
        out.flush();
    }

    /**
     * Sends the session's auth on the reconnected socket and makes it the app's box link again.
     */
    void attachSession(int sessionId, String password) throws IOException {
        Socket s = connection.getSocket();
        String authCmd = "auth\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath()
                + " " + sessionId + " " + password + "\r\n\r\n";
        s.getOutputStream().write(authCmd.getBytes());
        ContextApp app = (ContextApp) getApplication();
        app.setConnection(s, connection.getHost(), app.getDeviceName(), connection.getPort());
    }
}
