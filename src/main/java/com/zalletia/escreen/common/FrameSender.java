package com.zalletia.escreen.common;

import java.nio.ByteBuffer;

/**
 * Cuts one frame into 1450-byte packets and hands each to a listener. Each packet starts with a
 * 30-byte big-endian header: id (int), timestamp (long), frame number (long), rotation (int),
 * packet index, packet count and payload length (shorts); the payload follows, the rest is zero.
 * An empty frame still goes out as one packet.
 */
public class FrameSender {

    public static final int PACKET_SIZE = 1450;
    public static final int HEADER_SIZE = 30;
    private static final int PAYLOAD = PACKET_SIZE - HEADER_SIZE;

    public void sendFrame(int id, long timestamp, long frameNo, int rotate,
            PacketListener listener, byte[] frame) {
        int count = Math.max(1, (frame.length + PAYLOAD - 1) / PAYLOAD);
        for (int i = 0; i < count; i++) {
            int length = Math.min(PAYLOAD, frame.length - i * PAYLOAD);
            ByteBuffer packet = ByteBuffer.allocate(PACKET_SIZE);
            packet.putInt(id).putLong(timestamp).putLong(frameNo).putInt(rotate)
                    .putShort((short) i).putShort((short) count).putShort((short) length)
                    .put(frame, i * PAYLOAD, length);
            listener.onPacket(packet.array());
        }
    }
}
