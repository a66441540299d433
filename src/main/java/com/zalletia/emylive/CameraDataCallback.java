package com.zalletia.emylive;

import com.zalletia.escreen.stream.PacketSink;

class CameraDataCallback implements PacketSink {

	final ECameraActivity activity;

	CameraDataCallback(ECameraActivity ecameraactivity) {
		super();
		activity = ecameraactivity;
	}

	@Override
	public void sendPacket(byte[] rawData) {
	}
}
