package com.belnenex.businessclient.tvremote;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Takes a faded marker (touch ball or trail) off the screen when its animation ends.
 */
class TouchBallAnimationListener implements Animation.AnimationListener {
	final NewRemoteMainActivity activity;
	final ImageView image;

	TouchBallAnimationListener(NewRemoteMainActivity activity, ImageView image) {
		this.activity = activity;
		this.image = image;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posted: a view may not leave its parent while the parent draws it.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) image.getParent();
				if (parent != null) {
					parent.removeView(image);
				}
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
