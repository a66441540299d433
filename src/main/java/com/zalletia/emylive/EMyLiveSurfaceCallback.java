package com.zalletia.emylive;

import android.view.SurfaceHolder;

class EMyLiveSurfaceCallback implements android.view.SurfaceHolder.Callback {

	final EMyLiveActivity activity;

	EMyLiveSurfaceCallback(EMyLiveActivity emylivea) {
		super();
		activity = emylivea;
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
		// The static camera is released here; clearing the callback first stops frames reaching a
		// released camera.
		if (EMyLiveActivity.camera != null) {
			EMyLiveActivity.camera.stopPreview();
			EMyLiveActivity.camera.setPreviewCallback(null);
			EMyLiveActivity.camera.release();
			EMyLiveActivity.camera = null;
		}
		activity.previewImage = null;
	}
}
