package com.belnenex.businessclient.tvremote;

/**
 * Holds only the static busy flag, set while the files screen reads the box's app list on the
 * link.
 */
public class RemoteTouchHandler {
    public static volatile boolean busy;
}
