package com.belnenex.businessclient.tvremote;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The strip right of the mouse pad scrolls: each STEP pixels dragged down or up sends DPAD_DOWN or
 * DPAD_UP to the box, and the drag leaves a trail.
 */
class RightPanelTouchListener implements View.OnTouchListener {
	static final int STEP = 30;
	final NewRemoteMainActivity activity;
	private float lastY;

	RightPanelTouchListener(NewRemoteMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.drawVerticalTrail(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		}
		for (; event.getY() - lastY >= STEP; lastY += STEP) {
			activity.remoteController.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		for (; lastY - event.getY() >= STEP; lastY -= STEP) {
			activity.remoteController.sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
		}
		return true;
	}
}
