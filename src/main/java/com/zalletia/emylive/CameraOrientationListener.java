package com.zalletia.emylive;

import android.content.Context;
import android.view.OrientationEventListener;

class CameraOrientationListener extends OrientationEventListener {

	final ECameraActivity activity;

	public CameraOrientationListener(ECameraActivity ecameraactivity,
			Context context) {
		super(context);
		activity = ecameraactivity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// -1 means the device lies flat; the last rounded value is kept.
		if (orientation != ORIENTATION_UNKNOWN) {
			activity.orientation = ECameraActivity.roundOrientation(orientation, activity.orientation);
		}
	}
}
