package com.belnenex.businessclient;

import android.os.Environment;

import java.io.File;

/**
 * The storage scan: walks the phone's storage and adds every visible file to MainActivity's
 * fileList, which the photo, music, video and document tabs read through message 6. It stops when
 * the screen finishes (state 10).
 */
class StartupTask implements Runnable {
    final MainActivity activity;

    StartupTask(MainActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (MainActivity.state == 10) {
                return;
            }
            if (f.isDirectory()) {
                if (MainActivity.isVisibleDir(f)) {
                    scan(f);
                }
            } else if (MainActivity.isVisibleFile(f)) {
                activity.fileList.add(f);
            }
        }
    }
}
