package com.belnenex.businessclient;

/**
 * How the next remote screen opens: 3 shows only the box's apps, 2 the c-share layout, anything
 * else the mouse tab. The remote resets it to -1 when it pauses, unless its keyboard button opened
 * the keyboard.
 */
public class RemoteLaunchMode {
    public static int current = -1;
}
