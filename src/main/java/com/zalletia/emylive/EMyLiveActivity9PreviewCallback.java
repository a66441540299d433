package com.zalletia.emylive;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;

class EMyLiveActivity9PreviewCallback implements android.hardware.Camera.PreviewCallback {

	final EMyLiveActivity9 activity;

	EMyLiveActivity9PreviewCallback(EMyLiveActivity9 emylive9) {
		super();
		activity = emylive9;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the newest frame is kept, at the current preview size.
		activity.previewImage = new YuvImage(data, ImageFormat.NV21, activity.previewWidth, activity.previewHeight, null);
	}
}
