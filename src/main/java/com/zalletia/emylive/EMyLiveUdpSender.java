package com.zalletia.emylive;

import com.zalletia.escreen.common.PacketListener;

import java.net.DatagramPacket;

class EMyLiveUdpSender implements PacketListener {

	final EMyLiveActivity activity;

	EMyLiveUdpSender(EMyLiveActivity emylivea) {
		super();
		activity = emylivea;
	}

	@Override
	public void onPacket(byte[] data) {
		// Sends exactly the first 1450 bytes to port 48689; a shorter array makes this constructor
		// throw, outside the try. Send errors are only printed.
		DatagramPacket datagrampacket = new DatagramPacket(data, 1450,
				activity.serverAddress, 48689);
		try {
			EMyLiveActivity.udpSocket.send(datagrampacket);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
