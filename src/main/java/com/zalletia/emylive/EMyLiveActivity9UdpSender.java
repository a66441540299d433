package com.zalletia.emylive;

import com.zalletia.escreen.stream.FrameBuffer;
import com.zalletia.escreen.stream.PacketSink;

import java.net.DatagramPacket;

class EMyLiveActivity9UdpSender implements PacketSink {

	final EMyLiveActivity9 activity;

	EMyLiveActivity9UdpSender(EMyLiveActivity9 emylive9) {
		super();
		activity = emylive9;
	}

	@Override
	public void sendPacket(byte[] data) {
		// Sends exactly the first 1450 bytes to port 48689; a shorter array makes this constructor
		// throw, outside the try; send errors are only printed.
		DatagramPacket datagrampacket = new DatagramPacket(data, FrameBuffer.PACKET_SIZE,
				activity.serverAddress, 48689);
		try {
			EMyLiveActivity9.udpSocket.send(datagrampacket);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
