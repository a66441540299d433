package com.belnenex.businessclient;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The application, and the app-wide link to the box: the command socket, the box's address and
 * ports, the session id, the phone's web server port and the file last worked on.
 */
public class ContextApp extends Application {

    private Socket socket;
    private String hostIp;
    private String deviceName;
    private int devicePort;
    private int speakerPort;
    private int webPort;
    private int sessionId;
    private String deviceInfo;
    private File openFile;
    private File lastFile;

    public Socket getSocket() {
        return socket;
    }

    /**
     * Makes the socket the link to the box at ip:port, named name.
     */
    public void setConnection(Socket socket, String ip, String name, int port) {
        this.socket = socket;
        this.hostIp = ip;
        this.deviceName = name;
        this.devicePort = port;
    }

    /**
     * Writes one command on the box link. Returns false when there is no link or the write fails.
     */
    public boolean write(String command) {
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(command.getBytes());
                out.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the link and forgets the box's address; getLastHostIp still gives the saved one.
     */
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        hostIp = null;
    }

    public String getHostIp() {
        return hostIp;
    }

    /**
     * The box saved last, as ConnectDeviceTask stores it in "sp_config".
     */
    public String getLastHostIp() {
        return getSharedPreferences("sp_config", MODE_PRIVATE).getString("device_ip", null);
    }

    public void restoreLastHostIp() {
        hostIp = getLastHostIp();
        devicePort = getSharedPreferences("sp_config", MODE_PRIVATE).getInt("device_port", 0);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public int getSpeakerPort() {
        return speakerPort;
    }

    public void setSpeakerPort(int speakerPort) {
        this.speakerPort = speakerPort;
    }

    /**
     * The port of the phone's web server, handed on when the server is bound.
     */
    public int getWebPort() {
        return webPort;
    }

    public void setWebPort(int webPort) {
        this.webPort = webPort;
    }

    /**
     * Starts a new session and returns its id.
     */
    public synchronized int nextSessionId() {
        return ++sessionId;
    }

    public synchronized int getSessionId() {
        return sessionId;
    }

    /**
     * The "sn=0x..." field of the box's discovery reply.
     */
    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setOpenFile(File openFile) {
        this.openFile = openFile;
    }

    public File getLastFile() {
        return lastFile;
    }

    public void setLastFile(File lastFile) {
        this.lastFile = lastFile;
    }
}
