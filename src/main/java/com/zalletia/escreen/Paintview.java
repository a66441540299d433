package com.zalletia.escreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pen's drawing surface: each touch from down to up draws a stroke in the current color.
 */
public class Paintview extends View {
	final List<Path> strokes = new ArrayList<Path>();
	final List<Integer> colors = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;

	public Paintview(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void clear() {
		strokes.clear();
		colors.clear();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Path stroke = new Path();
			stroke.moveTo(event.getX(), event.getY());
			strokes.add(stroke);
			colors.add(color);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!strokes.isEmpty()) {
				strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < strokes.size(); i++) {
			paint.setColor(colors.get(i));
			canvas.drawPath(strokes.get(i), paint);
		}
	}
}
