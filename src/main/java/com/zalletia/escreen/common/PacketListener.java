package com.zalletia.escreen.common;

/**
 * Takes each packet of a frame, as FrameSender cuts it, and hands it on (to the box by UDP).
 */
public interface PacketListener {

    void onPacket(byte[] packet);
}
