package com.zalletia.emylive;

import android.content.Context;
import android.view.OrientationEventListener;

class EMyLiveActivity9OrientationListener extends OrientationEventListener {

	final EMyLiveActivity9 activity;

	public EMyLiveActivity9OrientationListener(EMyLiveActivity9 emylive9,
			Context context) {
		super(context);
		activity = emylive9;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// -1 means the device lies flat; the last rounded value is kept.
		if (orientation != ORIENTATION_UNKNOWN) {
			activity.displayRotation = EMyLiveActivity9.roundOrientation(orientation, activity.displayRotation);
		}
	}
}
