package com.belnenex.businessclient.tvremote;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends each touch on a pad to the box through the controller; the box takes it as a pointer move
 * or a touch by the control mode. The screen hears of it first, to set the pad's scale and draw.
 */
public class TouchPadHandler implements View.OnTouchListener {

	public interface PadTouchListener {
		void onPadTouch(MotionEvent event);
	}

	private final RemoteController remoteController;
	private PadTouchListener padTouchListener;

	public TouchPadHandler(View pad, RemoteController remoteController) {
		this.remoteController = remoteController;
		pad.setOnTouchListener(this);
	}

	public void setPadTouchListener(PadTouchListener listener) {
		padTouchListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (padTouchListener != null) {
			padTouchListener.onPadTouch(event);
		}
		remoteController.sendTouch(event.getActionMasked(), event.getX(), event.getY());
		return true;
	}
}
