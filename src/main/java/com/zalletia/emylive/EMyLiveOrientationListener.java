package com.zalletia.emylive;

import android.content.Context;
import android.view.OrientationEventListener;

class EMyLiveOrientationListener extends OrientationEventListener {

	final EMyLiveActivity activity;

	public EMyLiveOrientationListener(EMyLiveActivity emylivea,
			Context context) {
		super(context);
		activity = emylivea;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// -1 means the device lies flat; the last rounded value is kept.
		if (orientation != ORIENTATION_UNKNOWN) {
			activity.orientation = EMyLiveActivity.roundOrientation(orientation, activity.orientation);
		}
	}
}
