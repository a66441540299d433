package com.belnenex.businessclient;

import java.io.File;

/**
 * Runs on the UI thread and opens the resolved directory.
 */
class DirectoryOpener implements Runnable {
    private final File directory;
    final InitialDirResolver task;

    DirectoryOpener(InitialDirResolver resolver, File dir) {
        task = resolver;
        directory = dir;
    }

    @Override
    public void run() {
        task.activity.listDirectory(directory);
    }
}
