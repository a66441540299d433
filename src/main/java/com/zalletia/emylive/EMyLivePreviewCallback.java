package com.zalletia.emylive;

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
		// Format 17 is NV21; each frame replaces the previous one at the current preview size.
		activity.previewImage = new YuvImage(data, 17, activity.previewWidth, activity.previewHeight, null);
	}
}
