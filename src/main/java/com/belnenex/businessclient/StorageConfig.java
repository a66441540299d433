package com.belnenex.businessclient;

import android.os.Environment;

/**
 * Where the phone's shared storage starts: rootPath is its folder, basePath the same folder as the
 * box is told it in image lists.
 */
public final class StorageConfig {

    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String basePath = rootPath;

    private StorageConfig() {
    }
}
