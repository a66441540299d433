package com.belnenex.businessclient.tvremote;

/**
 * Touch handling of the remote. busy is set while the files screen reads the box's app list on
 * the link.
 */
public class RemoteTouchHandler {
    public static volatile boolean busy;
}
