/*
 * Runnable whose run only calls runHeartBeat on the HeartBeatServer given to its constructor.
 */
package com.belnenex.businessclient;

class HeartBeatRunnable implements Runnable {

    final HeartBeatServer server;

    HeartBeatRunnable(HeartBeatServer heartBeatServer) {

        super();
        server = heartBeatServer;
    }

    public void run() {
        server.runHeartBeat();
    }
}
