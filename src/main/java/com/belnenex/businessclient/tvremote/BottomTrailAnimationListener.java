package com.belnenex.businessclient.tvremote;

import android.widget.ImageView;

/**
 * Takes a bottom panel trail marker off bottomLayout when it has faded.
 */
class BottomTrailAnimationListener extends TouchBallAnimationListener {
	BottomTrailAnimationListener(NewRemoteMainActivity activity, ImageView image) {
		super(activity, image);
	}
}
