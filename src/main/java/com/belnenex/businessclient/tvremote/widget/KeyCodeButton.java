package com.belnenex.businessclient.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button for one Android key code, given as android:tag in the layout. Pressing and releasing it
 * tell the screen that holds it, when that screen is an OnKeyCodeListener; a button without a key
 * code is a plain button.
 */
public class KeyCodeButton extends Button implements KeyCodeWidget {

	public interface OnKeyCodeListener {
		void onKeyCodeDown(KeyCodeWidget widget);

		void onKeyCodeUp(KeyCodeWidget widget);
	}

	public KeyCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getKeyCode() {
		Object tag = getTag();
		return tag == null ? 0 : Integer.parseInt(tag.toString());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getKeyCode() != 0 && getContext() instanceof OnKeyCodeListener) {
			OnKeyCodeListener listener = (OnKeyCodeListener) getContext();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				listener.onKeyCodeDown(this);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				listener.onKeyCodeUp(this);
			}
		}
		return super.onTouchEvent(event);
	}
}
