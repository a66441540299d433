package com.zalletia.emylive;

import android.hardware.Camera;
import android.os.Message;

import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * Pulls preview frames and hands each to frameSender. It also counts frames, skips frames, saves a
 * single picture and works out rotation. However the loop ends, it sets captureFinished and stops
 * the shared audio thread.
 */
class FrameCaptureThread extends Thread{
	volatile boolean stopRequested;
	final EMyLiveActivity9 activity;
	FrameCaptureThread(EMyLiveActivity9 activity) {
		this.activity = activity;
	}
	void requestStop() {
		stopRequested = true;
	}
	public void run() {	
		long lastFrameTime = System.currentTimeMillis();
		long lastLogTime = System.currentTimeMillis();
		// 上次统计帧率时的帧序号
		long lastLoggedFrameNumber = 0;
		// 帧序号
		long frameNumber = 0;
		while(!stopRequested) {
			try {
				// The polled element is discarded. The queue only paces the loop, waiting at most
				// 60 ms, and an interrupt ends the loop.
				activity.frameQueue.poll(60, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				break;
			}
			long hold = System.currentTimeMillis() - lastFrameTime;
			// Within 30 ms of the last frame it sleeps until 45 ms have passed; from 31 ms it does not
			// wait. For example, if 10 ms have passed since the last frame, it sleeps 35 ms more.
			if(hold <= 30) {
				try{
					Thread.sleep(45 - hold);
				}catch (InterruptedException e){}
			}
			lastFrameTime = System.currentTimeMillis();
			
			// 拾取一帧 图片buf
			final byte[] frame = activity.getImageData();
			// With no preview frame, it sends the fallback image unrotated and restarts the loop,
			// bypassing the fps log and the skip count.
			if (frame == null) {
				byte[] fallbackFrame = activity.getFallbackImageData();
				if (fallbackFrame != null) {
					activity.frameSender.sendFrame(0, 
							System.currentTimeMillis(), 
							frameNumber++, 0, 
							activity.frameFormat, 
							fallbackFrame );
				}
				continue;
			}

			// Logs once a second. The fps figure counts frame numbers used since the last log,
			// including skipped frames.
			if (System.currentTimeMillis() - lastLogTime >= 1000) {
				System.out.println("EMyLiveActivity9" + " - imageData: " + frame.length 
						+ ", \tfps: " + (frameNumber - lastLoggedFrameNumber) + ", width: " + activity.previewWidth
						+ ", height: " + activity.previewHeight);
				lastLogTime = System.currentTimeMillis();
				lastLoggedFrameNumber = frameNumber;
			}
			// 跳过 指定数量的帧
			if (activity.framesToSkip-- > 0) {
				// framesToSkip is decremented on every checked frame, even below zero. Skipped
				// frames still use up a frame number.
				frameNumber++;
				continue;
			}

			// 完成 拍照
			if (activity.takePictureRequested) {
				// 等待 就绪, 最多 2秒
				int ic = 0;
				// Waits for focus through at most 20 sleeps of 100 ms (2 s), then waits 50
				// ms more either way.
				while(!activity.focused){
					ic++;
					if(ic>20)break;
					try{sleep(100);}catch(Exception e){}
				}
				try{sleep(50);}catch(Exception e){}	
				byte[] data = activity.getImageData();
				// takePictureRequested stays set here, so the next pass tries the picture again.
				if(data == null) {
					byte[] fallbackFrame = activity.getFallbackImageData();
					if (fallbackFrame != null) {
						activity.frameSender.sendFrame(0, // id
								System.currentTimeMillis(), 
								frameNumber++, 0, // rotate
								activity.frameFormat, 
								fallbackFrame );
					}
					continue;
				}
				// The picture is taken only once. Preview stops, then message 0 carries the path
				// at once and message 1 carries it 50 ms later.
				EMyLiveActivity9.camera.stopPreview();			
				activity.takePictureRequested = false;
				try{
					String s1m = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() ) ); 
					String imagePath = activity.storagePath+"/belnenex_image/mylive-"+s1m+".jpg";
					FileOutputStream fos = new FileOutputStream(imagePath);
					fos.write(data);				
					fos.close();

					Message msg = activity.handler.obtainMessage(0, imagePath);
					activity.handler.sendMessage(msg);
					msg = activity.handler.obtainMessage(1, imagePath);
					activity.handler.sendMessageDelayed(msg, 50);
				}catch(Exception e){e.printStackTrace();}
			
				// Ends the loop after this pass, but the current frame is still sent below.
				stopRequested = true;
			}

			long pictureMs = System.currentTimeMillis();
			// 计算 旋转角度
			int rotate_val = 0;
			// Combines sensor orientation with displayRotation. For example, orientation 90 and
			// displayRotation 90 give (270 - 90 + 360) % 360 = 180. Only orientation 0 depends on
			// facing, and any other orientation leaves 0.
			if (activity.rotateEnabled) {
				Camera.CameraInfo camera_info = new Camera.CameraInfo();
				Camera.getCameraInfo(activity.cameraId, camera_info);

				int sensorOrientation = camera_info.orientation;

				if (sensorOrientation == 0) {
					rotate_val = camera_info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? (360 - activity.displayRotation) % 360 : activity.displayRotation % 360;
				} else if (sensorOrientation == 90) {
					rotate_val = (270 - activity.displayRotation + 360) % 360;
				} else if (sensorOrientation == 180) {
					rotate_val = activity.displayRotation % 360;
				} else if (sensorOrientation == 270) {
					rotate_val = (activity.displayRotation + 90 + 360) % 360;
				}
			}
			
			if (frame != null) {
				activity.frameSender.sendFrame(0, 
						pictureMs, 
						frameNumber++, 
						rotate_val, 
						activity.frameFormat, 
						frame);
			}
		}
		activity.captureFinished = true;
		if (EMyLiveActivity9.audioThread != null)
		{
			EMyLiveActivity9.audioThread.stopStreaming();
			EMyLiveActivity9.audioThread = null;
		}
	}
}
