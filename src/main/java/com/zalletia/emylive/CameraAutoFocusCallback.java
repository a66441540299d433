package com.zalletia.emylive;

import android.hardware.Camera;

class CameraAutoFocusCallback implements Camera.AutoFocusCallback
{

	final ECameraActivity activity;

	CameraAutoFocusCallback(ECameraActivity ecameraactivity)
	{
		super();
		activity = ecameraactivity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		// Set whatever the focus result, so the capture thread stops waiting.
		activity.focused = true;
	}
}
