package com.zalletia.emylive;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.Camera;

class EMyLivePreviewCallback implements android.hardware.Camera.PreviewCallback {

	final EMyLiveActivity activity;

	EMyLivePreviewCallback(EMyLiveActivity emylivea) {
		super();
		activity = emylivea;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Each frame replaces the previous one at the current preview size.
		activity.previewImage = new YuvImage(data, ImageFormat.NV21, activity.previewWidth, activity.previewHeight, null);
	}
}
