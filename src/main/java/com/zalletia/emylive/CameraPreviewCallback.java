package com.zalletia.emylive;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;

class CameraPreviewCallback implements Camera.PreviewCallback {

	final ECameraActivity activity;

	CameraPreviewCallback(ECameraActivity ecameraactivity) {
		super();
		activity = ecameraactivity;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the latest frame is kept, sized by the current preview size.
		activity.previewImage = new YuvImage(data, ImageFormat.NV21, activity.previewWidth, activity.previewHeight, null);
	}
}
