package com.zalletia.emylive;

import android.os.Message;

import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the camera capture thread, every JPEG frame is streamed, and a requested picture is also
 * saved.
 */
class EMyLiveCaptureThread extends Thread {

	final EMyLiveActivity activity;
	volatile boolean stopped;

	EMyLiveCaptureThread(EMyLiveActivity emylivea) {
		super();
		activity = emylivea;
	}

	void requestStop() {
		stopped = true;
	}

	@Override
	public void run() {
		long frameIndex = 0L;
		do {
			try {
				if (stopped) {
					break;
				}
				// The polled item is discarded; this only waits up to 100 ms per round.
				activity.frameQueue.poll(100L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				break;
			}
			byte[] jpegFrame = activity.getJpegFrame();
			if (jpegFrame == null) {
				byte[] previewFrame = activity.getPreviewFrame();
				if (previewFrame != null) {
					activity.packetizer.send(0, System.currentTimeMillis(), frameIndex, 0,
							activity.packetListener, previewFrame);
					frameIndex++;
				}
				continue;
			}
			// Counts down only on rounds that produced a JPEG frame.
			int skip = activity.skipFrames;
			activity.skipFrames = skip - 1;
			if (skip > 0) {
				frameIndex++;
				continue;
			}
			// A requested picture is saved, then the same frame is still streamed.
			if (activity.takePicture) {
				activity.takePicture = false;
				try {
					String s;
					FileOutputStream fileoutputstream;
					SimpleDateFormat simpledateformat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					// java.sql.Date extends java.util.Date, so formatting works the same; shots in
					// the same second share a file.
					s = (new StringBuilder(String.valueOf(activity.storagePath)))
							.append("/belnenex_image/mylive-").append(
									simpledateformat.format(new Date(System
											.currentTimeMillis()))).append(
									".jpg").toString();
					fileoutputstream = new FileOutputStream(s);
					fileoutputstream.write(jpegFrame);
					fileoutputstream.close();
					Message message = activity.handler.obtainMessage(0, s);
					activity.handler.sendMessage(message);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			long timestamp = System.currentTimeMillis();
			if (jpegFrame != null) {
				activity.packetizer.send(0, timestamp, frameIndex, 0, activity.packetListener, jpegFrame);
				frameIndex++;
			}
		} while (true);
		activity.threadStopped = true;
		if (EMyLiveActivity.captureThread != null) {
			EMyLiveActivity.captureThread.requestStop();
			EMyLiveActivity.captureThread = null;
		}
	}
}
