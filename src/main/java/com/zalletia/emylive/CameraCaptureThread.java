package com.zalletia.emylive;

import android.hardware.Camera;
import android.os.Message;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Skips initial frames, waits for a picture request and for focus, saves the JPEG and hands its
 * path to the handler as message 0.
 */
class CameraCaptureThread extends Thread {

	final ECameraActivity activity;
	volatile boolean stopped;

	CameraCaptureThread(ECameraActivity ecameraactivity) {
		super();
		activity = ecameraactivity;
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
				sleep(10L);
				// The polled item is discarded; the queue only paces the loop, about 10-70 ms per
				// round.
				activity.frameQueue.poll(60L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				break;
			}
			// Counts down on every round and goes below zero; frames are counted only while it is
			// positive.
			int skip = activity.skipFrames;
			activity.skipFrames = skip - 1;
			if (skip > 0) {
				frameIndex++;
				continue;
			}
			if (!activity.takePicture)
				continue;
			// 等待自动对焦完成，最多等待20次
			int waits = 0;
			// Waits at most 20 × 100 ms = 2 s for focus, then captures anyway.
			do {
				if (activity.focused || waits >= 20)
					break;
				try {
					sleep(100L);
				} catch (Exception e) {
				}
				waits++;
			} while (true);
			try {
				sleep(50L);
			} catch (Exception e) {
			}
			// With no JPEG yet, the last frame goes to the packetizer, whose sink drops it; the
			// request stays pending.
			byte[] jpegFrame = activity.getJpegFrame();
			if (jpegFrame == null) {
				byte[] lastFrame = activity.getLastFrame();
				if (lastFrame != null) {
					activity.packetizer.sendFrame(0, System.currentTimeMillis(), frameIndex, 0,
							activity.frameFormat, lastFrame);
					frameIndex++;
				}
				continue;
			}
			// One picture per request: the preview stops and the flag clears.
			ECameraActivity.camera.stopPreview();
			activity.takePicture = false;
			try {
				String imagePath;
				FileOutputStream fileoutputstream;
				SimpleDateFormat simpledateformat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				// The name has one-second resolution, so two shots in the same second share a
				// file; a missing directory makes the write throw and no message is sent.
				imagePath = new StringBuilder(String.valueOf(activity.storagePath)).append(
						"/belnenex_image/mylive-").append(
						simpledateformat.format(new Date(System
								.currentTimeMillis()))).append(".jpg")
						.toString();
				fileoutputstream = new FileOutputStream(imagePath);
				fileoutputstream.write(jpegFrame);
				fileoutputstream.close();
				Message message = activity.handler.obtainMessage(0, imagePath);
				activity.handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.currentTimeMillis();

			// 根据sensor计算图片的旋转角度（结果未使用）
			if (!activity.adjustOrientation) {
				continue;
			}

			Camera.CameraInfo camerainfo = new Camera.CameraInfo();
			Camera.getCameraInfo(activity.cameraId, camerainfo);
			int sensorOrientation = camerainfo.orientation;
			if (sensorOrientation == 0) {
				int rotation;
				if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) // 后置
					rotation = (360 - activity.orientation) % 360;
				else
					rotation = activity.orientation % 360;

			} else if (sensorOrientation == 90) {

				int rotation = (270 - activity.orientation + 360) % 360;

			} else if (sensorOrientation == 180) {

				int rotation = activity.orientation % 360;

			} else if (sensorOrientation == 270) {

				int rotation = (activity.orientation + 90 + 360) % 360;
			}

		} while (true);
		// On exit, marks the thread stopped and clears the static reference.
		activity.threadStopped = true;
		if (ECameraActivity.captureThread != null) {
			ECameraActivity.captureThread.requestStop();
			ECameraActivity.captureThread = null;
		}
	}
}
