package com.belnenex.businessclient.tvremote.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * A button whose text shrinks, down to a smallest size, until it fits the button's width.
 */
public class AutoResizeTextButton extends Button {
	private final float maxTextSize;
	private float minTextSize;

	public AutoResizeTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	/**
	 * The smallest size, in sp.
	 */
	public void setMinTextSize(float size) {
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
	}

	/**
	 * Fits the text to the width; before the button is laid out it waits for onSizeChanged.
	 */
	public void resizeText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && paint.measureText(getText().toString()) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (maxTextSize > 0) {
			resizeText();
		}
	}
}
