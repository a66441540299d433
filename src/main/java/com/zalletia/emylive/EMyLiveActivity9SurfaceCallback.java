package com.zalletia.emylive;

import android.view.SurfaceHolder;

class EMyLiveActivity9SurfaceCallback implements android.view.SurfaceHolder.Callback {

	final EMyLiveActivity9 activity;

	EMyLiveActivity9SurfaceCallback(EMyLiveActivity9 emylive9) {
		super();
		activity = emylive9;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		// The preview size must be set before the preview starts, on every surface change.
		activity.setPreviewSize(width, height);
		activity.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The static camera is released here; clearing the callback first keeps frames from
		// reaching a released camera.
		if (EMyLiveActivity9.camera != null) {
			EMyLiveActivity9.camera.stopPreview();
			EMyLiveActivity9.camera.setPreviewCallback(null);
			EMyLiveActivity9.camera.release();
			EMyLiveActivity9.camera = null;
		}
		activity.previewImage = null;
	}
}
