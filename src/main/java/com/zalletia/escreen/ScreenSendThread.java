package com.zalletia.escreen;

import android.graphics.Bitmap;

import com.zalletia.escreen.stream.FrameBuffer;

import java.io.ByteArrayOutputStream;

/**
 * For each command taken from the service's commandQueue, captures the screen as a JPEG at the
 * service's quality and hands it to the frame buffer, whose packets go to the box; the picture is
 * not turned, the orientation only fills the header's rotation field. Frames are at least
 * FRAME_INTERVAL ms apart; after each the handler queues the next request. A save asked for on the
 * pen bar saves a capture to a file.
 */
class ScreenSendThread extends Thread {
	private static final long FRAME_INTERVAL = 100;
	final ScreenCapService service;
	private volatile boolean stopped;
	private long frameNumber;

	ScreenSendThread(ScreenCapService service) {
		this.service = service;
	}

	void stopSending() {
		stopped = true;
	}

	@Override
	public void run() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		while (!stopped) {
			try {
				service.commandQueue.take();
				long wait = service.lastSendTime + FRAME_INTERVAL - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			} catch (InterruptedException e) {
				break;
			}
			PenToolbarWindow pen = service.penWindow;
			if (pen != null && pen.isSaveRequested()) {
				pen.setSaveRequested(false);
				service.handler.sendEmptyMessage(ServiceMessageHandler.CAPTURE_TO_FILE);
			}
			Bitmap screen = ScreenCap.capture();
			if (screen != null && !stopped) {
				jpeg.reset();
				screen.compress(Bitmap.CompressFormat.JPEG, service.quality, jpeg);
				service.updateOrientation();
				service.frameBuffer.sendFrame(0, System.currentTimeMillis(), frameNumber++,
						service.orientation, FrameBuffer.FORMAT_JPEG, jpeg.toByteArray());
			}
			service.lastSendTime = System.currentTimeMillis();
			service.handler.sendEmptyMessage(ServiceMessageHandler.OFFER_ZERO_COMMAND);
		}
	}
}
