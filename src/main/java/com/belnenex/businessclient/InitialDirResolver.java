/*
 * Picks the directory to show first and hands it to DirectoryOpener on the UI thread. It starts
 * from rootPath. Only on a device whose model contains "9300", and with a last file remembered, it
 * switches to that file's parent folder or to the entry itself if it is a directory. A remembered
 * path that is neither stays at rootPath.
 */
package com.belnenex.businessclient;

import android.os.Build;

import java.io.File;

class InitialDirResolver implements Runnable {
    final MainActivity activity;

    InitialDirResolver(MainActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        File startDir = new File(activity.rootPath);
        if(Build.MODEL != null && Build.MODEL.contains("9300") && activity.app.getLastFile() != null) {
            if(activity.app.getLastFile().isFile()) {
                startDir = activity.app.getLastFile().getParentFile();
            } else if(activity.app.getLastFile().isDirectory()) {
                startDir = activity.app.getLastFile();
            }
        }
        // listDirectory updates views, so it is posted to the UI thread.
        activity.runOnUiThread(new DirectoryOpener(this, startDir));
    }
}
