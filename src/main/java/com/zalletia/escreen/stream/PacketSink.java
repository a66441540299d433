package com.zalletia.escreen.stream;

/**
 * Takes each packet that FrameBuffer cuts a frame into: a 1450-byte array, header and payload.
 */
public interface PacketSink {
	void sendPacket(byte[] packet);
}
