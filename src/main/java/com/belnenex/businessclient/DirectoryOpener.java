/*
 * Runnable that lists one given directory through the resolver's activity. InitialDirResolver
 * posts it to the UI thread with the starting directory.
 */
package com.belnenex.businessclient;

import java.io.File;

class DirectoryOpener implements Runnable {
    private final File directory;
    final InitialDirResolver resolver;

    DirectoryOpener(InitialDirResolver resolver, File dir) {
        this.resolver = resolver;
        directory = dir;
    }

    @Override
    public void run() {
        resolver.activity.listDirectory(directory);
    }
}
