/*
 * Broadcasts the stop action below for the screen capture service through the activity, ignoring
 * any exception the send throws.
 */
package com.belnenex.businessclient;

import android.content.Intent;

class StopScreenCaptureRunnable implements Runnable {
    final MainActivity activity;

    StopScreenCaptureRunnable(MainActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        try {
            Intent closeIntent = new Intent("com.zalletia.escreen.STOP_SCREENCAPSERVICE");
            activity.sendBroadcast(closeIntent);
        } catch(Exception ex) {
        }
    }
}
