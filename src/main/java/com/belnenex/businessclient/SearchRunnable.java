package com.belnenex.businessclient;

/**
 * The periodic search: a search pass about every second while searching is on, until the list
 * is finished.
 */
class SearchRunnable implements Runnable {

    final FindDeviceActivity activity;

    SearchRunnable(FindDeviceActivity findDeviceActivity) {
        activity = findDeviceActivity;
    }

    public void run() {
        while (!activity.finished) {
            if (activity.searchEnabled) {
                activity.searchWifiDevices();
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
