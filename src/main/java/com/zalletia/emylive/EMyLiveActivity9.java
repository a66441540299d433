package com.zalletia.emylive;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belnenex.businessclient.ContextApp;
import com.belnenex.clientpro.R;
import com.zalletia.escreen.stream.FrameBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The live camera: shows the preview and, while open, streams it as JPEG frames to the box by UDP
 * and the microphone to the box's speaker port. "Take picture" saves the next frame under
 * belnenex_image and sends it to the box as an image list, then the screen closes.
 */
public class EMyLiveActivity9 extends Activity {

	static Camera camera;
	static DatagramSocket udpSocket;
	static AudioStreamThread audioThread;
	private FrameCaptureThread captureThread;
	private SurfaceHolder surfaceHolder;
	private EMyLiveActivity9OrientationListener orientationListener;
	private byte[] lastFrame;

	ContextApp connection;
	InetAddress serverAddress;
	String storagePath;
	final Handler handler = new EMyLiveActivity9MessageHandler(this);
	final BlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
	final FrameBuffer frameSender = new FrameBuffer();
	final int frameFormat = FrameBuffer.FORMAT_JPEG;
	volatile YuvImage previewImage;
	int previewWidth;
	int previewHeight;
	int cameraId;
	int displayRotation;
	boolean rotateEnabled = true;
	int framesToSkip;
	volatile boolean focused;
	volatile boolean takePictureRequested;
	volatile boolean captureFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emylive);
		connection = (ContextApp) getApplication();
		storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		new File(storagePath + "/belnenex_image").mkdirs();
		surfaceHolder = ((SurfaceView) findViewById(R.id.emylive_preview)).getHolder();
		surfaceHolder.addCallback(new EMyLiveActivity9SurfaceCallback(this));
		orientationListener = new EMyLiveActivity9OrientationListener(this, this);
		frameSender.setPacketSink(new EMyLiveActivity9UdpSender(this));
		findViewById(R.id.emylive_take).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				focused = false;
				takePictureRequested = true;
				if (camera != null) {
					camera.autoFocus(new EMyLiveActivity9AutoFocusCallback(EMyLiveActivity9.this));
				}
			}
		});
		try {
			udpSocket = new DatagramSocket();
			serverAddress = InetAddress.getByName(connection.getHostIp());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera == null) {
			camera = Camera.open(cameraId);
		}
		orientationListener.enable();
		framesToSkip = 3;
		captureFinished = false;
		audioThread = new AudioStreamThread(connection.getHostIp(), connection.getSpeakerPort());
		audioThread.start();
		captureThread = new FrameCaptureThread(this);
		captureThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
		// The capture thread stops the sound as it ends; waiting for it keeps it from stopping the
		// sound of the next resume.
		captureThread.requestStop();
		try {
			captureThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		udpSocket.close();
	}

	/** Rounds a sensor reading to 0, 90, 180 or 270, keeping current until it is 50 degrees off. */
	static int roundOrientation(int orientation, int current) {
		int dist = Math.abs(orientation - current) % 360;
		if (Math.min(dist, 360 - dist) < 50) {
			return current;
		}
		return (orientation + 45) / 90 * 90 % 360;
	}

	final void setPreviewSize(int width, int height) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = closestSize(params, width, height);
		previewWidth = size.width;
		previewHeight = size.height;
		params.setPreviewSize(previewWidth, previewHeight);
		camera.setParameters(params);
	}

	/** The supported preview size whose area is closest to the surface's. */
	static Camera.Size closestSize(Camera.Parameters params, int width, int height) {
		Camera.Size best = null;
		for (Camera.Size s : params.getSupportedPreviewSizes()) {
			if (best == null || Math.abs(s.width * s.height - width * height)
					< Math.abs(best.width * best.height - width * height)) {
				best = s;
			}
		}
		return best;
	}

	final void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(new EMyLiveActivity9PreviewCallback(this));
		camera.startPreview();
	}

	/** The newest preview frame as JPEG, or null before the first frame or when it fails to encode. */
	final byte[] getImageData() {
		byte[] jpeg = toJpeg(previewImage);
		if (jpeg != null) {
			lastFrame = jpeg;
		}
		return jpeg;
	}

	static byte[] toJpeg(YuvImage image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 75, out)) {
			return null;
		}
		return out.toByteArray();
	}

	/** The last frame sent, while the preview gives none. */
	final byte[] getFallbackImageData() {
		return lastFrame;
	}
}
