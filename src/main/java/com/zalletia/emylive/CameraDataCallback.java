package com.zalletia.emylive;

import com.zalletia.escreen.common.PacketListener;

class CameraDataCallback implements PacketListener {

	final ECameraActivity activity;

	CameraDataCallback(ECameraActivity ecameraactivity) {
		super();
		activity = ecameraactivity;
	}

	@Override
	public void onPacket(byte[] rawData) {
	}
}
