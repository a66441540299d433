package com.belnenex.businessclient;

import android.content.Intent;

import com.zalletia.escreen.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The app's one link to the box as the heartbeat keeps it: the socket, the box's address and
 * port, and the session. A box that asks for auth answers the session's auth command with
 * "auth\r\nok\r\n\r\n"; the auth callback is told once that answer arrives.
 */
class BoxConnection {

    private static BoxConnection instance;

    private final ContextApp app;
    private volatile Socket socket;
    private String host;
    private int port;
    private String deviceName;
    private AuthCallback authCallback;

    private BoxConnection(ContextApp app) {
        this.app = app;
    }

    static synchronized BoxConnection of(ContextApp app) {
        if (instance == null || instance.app != app) {
            instance = new BoxConnection(app);
        }
        return instance;
    }

    void setSocket(Socket s) {
        socket = s;
        host = s.getInetAddress().getHostAddress();
        port = s.getPort();
    }

    Socket getSocket() {
        return socket;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    int getSessionId() {
        return app.getSessionId();
    }

    void setDeviceName(String name) {
        deviceName = name;
    }

    /**
     * True when the session on this link had to be accepted by auth, so a new socket under it
     * needs auth again.
     */
    boolean checkAuth() {
        return authCallback != null;
    }

    /**
     * Waits on the socket, up to 10 s, for the box to accept the auth, then tells the callback.
     */
    void setAuthCallback(AuthCallback callback) {
        authCallback = callback;
        final Socket s = socket;
        new Thread(new Runnable() {
            public void run() {
                if (awaitAuthAnswer(s)) {
                    LogUtil.log("box " + deviceName + " accepted session " + getSessionId());
                    authCallback.onAuthSuccess();
                }
            }
        }).start();
    }

    private static boolean awaitAuthAnswer(Socket s) {
        long end = System.currentTimeMillis() + 10000;
        StringBuilder answer = new StringBuilder();
        byte[] buf = new byte[256];
        try {
            InputStream in = s.getInputStream();
            while (System.currentTimeMillis() < end) {
                try {
                    int n = in.read(buf);
                    if (n < 0) {
                        return false;
                    }
                    answer.append(new String(buf, 0, n));
                    if (answer.indexOf("\r\n\r\n") >= 0) {
                        return answer.toString().startsWith("auth\r\nok\r\n");
                    }
                } catch (SocketTimeoutException e) {
                    // keep waiting until the deadline
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the heartbeat going on this link.
     */
    void start() {
        Intent intent = new Intent(app, HeartBeatServer.class);
        app.startService(intent);
    }
}
