/*
 * Polls once a second for the name that ImageControl reads back and stores it in currentName until
 * finished is set. When checkSsid is on and the name contains an at sign, it sets matched and
 * posts message 4, then exits if running is off. It also gives up after the sixth exception, and a
 * failed read skips the sleep.
 */
package com.belnenex.businessclient;

class ContentPollRunnable implements Runnable {

    final ImageControl control;
    ContentPollRunnable(ImageControl imageControl) {
        control = imageControl;
    }
    public void run() {
        int exceptionCount = 0;
        while (! control.finished) {
            try {
                control.currentName = control.readCurrentName();
                if (control.checkSsid && control.currentName != null && control.currentName.contains("@")) {
                    control.matched = true;
                    control.uiHandler.sendEmptyMessage(4);
                    if (! control.running) {
                        return;
                    }
                }

                Thread.sleep(1000L);
            } catch (Exception e) {
                ++exceptionCount;
                if (exceptionCount > 5) {
                    return;
                }
            }
        }

    }
}
