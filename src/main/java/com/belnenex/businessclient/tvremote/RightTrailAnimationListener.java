package com.belnenex.businessclient.tvremote;

import android.widget.ImageView;

/**
 * Takes a right panel trail marker off rightLayout when it has faded.
 */
class RightTrailAnimationListener extends TouchBallAnimationListener {
	RightTrailAnimationListener(NewRemoteMainActivity activity, ImageView image) {
		super(activity, image);
	}
}
