package com.zalletia.escreen.stream;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Cuts a frame into 1450-byte packets and hands each to the packet sink. Every packet starts with
 * a 30-byte big-endian header: id (int), timestamp in ms (long), frame number (int), rotation
 * (short), format (short), frame length (int), packet index (short), packet count (short), payload
 * length (short). The payload follows, and the rest of the last packet is zero.
 */
public class FrameBuffer {
	public static final int PACKET_SIZE = 1450;
	public static final int HEADER_SIZE = 30;
	public static final int PAYLOAD_SIZE = PACKET_SIZE - HEADER_SIZE;
	/** A JPEG picture. */
	public static final int FORMAT_JPEG = 0;

	private final byte[] packet = new byte[PACKET_SIZE];
	private PacketSink sink;

	public void setPacketSink(PacketSink sink) {
		this.sink = sink;
	}

	/**
	 * Sends one frame. For example 3000 bytes go out as three packets carrying 1420, 1420 and 160
	 * bytes.
	 */
	public synchronized void sendFrame(int id, long timestamp, long frameNumber, int rotate,
			int format, byte[] data) {
		int count = (data.length + PAYLOAD_SIZE - 1) / PAYLOAD_SIZE;
		for (int i = 0; i < count; i++) {
			int offset = i * PAYLOAD_SIZE;
			int length = Math.min(PAYLOAD_SIZE, data.length - offset);
			ByteBuffer header = ByteBuffer.wrap(packet);
			header.putInt(id).putLong(timestamp).putInt((int) frameNumber)
					.putShort((short) rotate).putShort((short) format).putInt(data.length)
					.putShort((short) i).putShort((short) count).putShort((short) length);
			System.arraycopy(data, offset, packet, HEADER_SIZE, length);
			Arrays.fill(packet, HEADER_SIZE + length, PACKET_SIZE, (byte) 0);
			sink.sendPacket(packet);
		}
	}
}
