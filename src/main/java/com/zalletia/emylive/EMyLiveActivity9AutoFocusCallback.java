package com.zalletia.emylive;

import android.hardware.Camera;

class EMyLiveActivity9AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback
{
	final EMyLiveActivity9 activity;

	EMyLiveActivity9AutoFocusCallback(EMyLiveActivity9 emylive9)
	{
		super();
		activity = emylive9;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Set on any focus completion; the success flag is not checked.
		activity.focused = true;
	}
}
