package com.belnenex.businessclient;

/**
 * What the phone tells the box about itself in an image list: the storage it names its paths
 * from, the base path of the OpenImages command (the same as StorageConfig.basePath).
 */
public final class ClientInfo {

    public static String deviceName = StorageConfig.basePath;

    private ClientInfo() {
    }
}
