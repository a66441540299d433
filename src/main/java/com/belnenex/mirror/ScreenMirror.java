/*
 * Holds one mirroring session's settings and shared buffers and owns at most one EncoderThread,
 * which uses these package-private fields directly. The constructor measures the display, so
 * sizeChanged is normally true before start() and the first encoder pass builds the codec. start()
 * and stop() are synchronized and create or shut down the thread.
 */
package com.belnenex.mirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("NewApi")
public class ScreenMirror {

	private Context context;

	int lastWidth;
	int lastHeight;
	private int scaledWidth;
	private int scaledHeight;
	int densityDpi;
	boolean sizeChanged = false;
	/**
	 * Starts at 512 KiB; EncoderThread replaces it with a larger array when a frame exceeds it.
	 */
	byte[] frameBuffer = new byte[512 * 1024];
	StateListener listener;
	VirtualDisplay virtualDisplay;
	ProjectionHolder projection;
	ByteBuffer headerBuffer = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
	ByteBuffer timestampBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
	/**
	 * Set to 0x0103 by the encoder when a send fails; nothing here resets it.
	 */
	int errorCode = 0;
	int port = 51030;
	String host;

	private EncoderThread encoder;

	@SuppressLint("NewApi")
	public ScreenMirror(Context context, String host) {
		this.host = host;
		this.projection = ProjectionHolder.getInstance();
		this.context = context;
		updateDisplayMetrics();
	}

	// Scales the screen down to fit 1280x720 and flags a size change for the encoder
	void updateDisplayMetrics() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		densityDpi = mDisplayMetrics.densityDpi;
		// Screens of at most 921,600 pixels keep their native size.
		if ((mDisplayMetrics.widthPixels * mDisplayMetrics.heightPixels) > (1280 * 720)) {
			// The larger axis ratio is the divisor, e.g. portrait 1080x2340 gives max(1.5,
			// 1.828125) and yields 591x1280, while landscape 1920x1080 yields 1280x720.
			float f = mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels ? Math.max(mDisplayMetrics.widthPixels * 1.0F / 1280, mDisplayMetrics.heightPixels * 1.0F / 720)
					: Math.max(mDisplayMetrics.widthPixels * 1.0F / 720, mDisplayMetrics.heightPixels * 1.0F / 1280);
			scaledWidth = Math.round(mDisplayMetrics.widthPixels / f);
			scaledHeight = Math.round(mDisplayMetrics.heightPixels / f);
		} else {
			scaledWidth = mDisplayMetrics.widthPixels;
			scaledHeight = mDisplayMetrics.heightPixels;
		}
		// Only an actual change raises the flag; EncoderThread clears it after rebuilding the
		// codec.
		if ((lastWidth != scaledWidth) || (lastHeight != scaledHeight)) {
			lastWidth = scaledWidth;
			lastHeight = scaledHeight;
			sizeChanged = true;
		}
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	/**
	 * Blocks until the thread runs; later calls do nothing while an encoder exists.
	 */
	public synchronized void start() {
		if (encoder == null) {
			encoder = new EncoderThread(this);
			encoder.begin();
		}
	}

	/**
	 * Waits for the thread's cleanup, after which start() builds a fresh thread.
	 */
	public synchronized void stop() {
		if (encoder != null) {
			encoder.shutdown();
			encoder = null;
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

}
