/*
 * Slideshow loop that runs while ImageControl.running is set. Each pass sends play and asks the UI
 * to advance, then after 5 seconds resends the current file every 4 seconds. That stops once the
 * reported currentName contains the file's name and ends with a dollar sign, or once finished is
 * set. Loading or a pause ends the loop and tells the UI to show the image area.
 */
package com.belnenex.businessclient;

import java.io.File;

class SlideShowRunnable implements Runnable {
    final ImageControl control;

    SlideShowRunnable(ImageControl imageControl) {
        control = imageControl;
    }

    public void run() {
        while (control.running) {
            if (control.viewState.loading || control.paused) {
                control.uiHandler.sendEmptyMessage(1);
                control.running = false;
                break;
            }

            try {
                control.sendCommand("play");
                control.uiHandler.sendEmptyMessage(2);
                Thread.sleep(5000L);

                while (! control.finished) {
                    File file = (File) control.adapter.getItem(control.index);
                    String name = file.getName();
                    // currentName is refreshed each second by ContentPollRunnable; this match ends
                    // the resend wait and starts the next pass.
                    if (control.currentName != null && control.currentName.contains(name) && control.currentName.endsWith("$")) {
                        break;
                    }

                    control.sendImage(file);
                    Thread.sleep(4000L);
                    if (control.finished) {
                        // When finished is set during the wait, the finish command goes out before
                        // the inner loop exits.
                        control.sendCommand("finish");
                        break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
