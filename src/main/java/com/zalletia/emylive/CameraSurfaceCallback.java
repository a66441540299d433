package com.zalletia.emylive;

import android.util.Log;
import android.view.SurfaceHolder;

class CameraSurfaceCallback implements SurfaceHolder.Callback {

	final ECameraActivity activity;

	CameraSurfaceCallback(ECameraActivity ecameraactivity) {
		super();
		activity = ecameraactivity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d("EMyLiveActivity", "surfaceChanged");
		// The preview size must be set before the preview starts, on every surface change.
		activity.setPreviewSize(width, height);
		activity.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The camera is static and shared; the callback is cleared before release so no frame
		// arrives on a released camera, and the last frame is dropped.
		if (ECameraActivity.camera != null) {
			ECameraActivity.camera.stopPreview();
			ECameraActivity.camera.setPreviewCallback(null);
			ECameraActivity.camera.release();
			ECameraActivity.camera = null;
		}
		activity.previewImage = null;
	}
}
