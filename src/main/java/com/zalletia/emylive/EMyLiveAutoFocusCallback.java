package com.zalletia.emylive;

import android.hardware.Camera;

class EMyLiveAutoFocusCallback implements android.hardware.Camera.AutoFocusCallback
{
	final EMyLiveActivity activity;

	EMyLiveAutoFocusCallback(EMyLiveActivity emylivea)
	{
		super();
		activity = emylivea;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Set whatever the focus result reports.
		activity.focused = true;
	}
}
