package com.belnenex.businessclient.tvremote;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The strip below the mouse pad scrolls sideways: each STEP pixels dragged right or left sends
 * DPAD_RIGHT or DPAD_LEFT to the box, and the drag leaves a trail.
 */
class BottomPanelTouchListener implements View.OnTouchListener {
	final NewRemoteMainActivity activity;
	private float lastX;

	BottomPanelTouchListener(NewRemoteMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.drawHorizontalTrail(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
		}
		for (; event.getX() - lastX >= RightPanelTouchListener.STEP; lastX += RightPanelTouchListener.STEP) {
			activity.remoteController.sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		for (; lastX - event.getX() >= RightPanelTouchListener.STEP; lastX -= RightPanelTouchListener.STEP) {
			activity.remoteController.sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		return true;
	}
}
