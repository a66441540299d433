package com.zalletia.emylive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belnenex.clientpro.R;
import com.zalletia.escreen.stream.FrameBuffer;
import com.zalletia.escreen.stream.PacketSink;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The photo camera: shows the preview; "take" saves the next frame as a JPEG under belnenex_image
 * and opens PictureAcitvity on it; "close" leaves.
 */
public class ECameraActivity extends Activity {

	static Camera camera;
	static CameraCaptureThread captureThread;
	private SurfaceHolder surfaceHolder;
	private CameraOrientationListener orientationListener;
	private byte[] lastFrame;

	String storagePath;
	final Handler handler = new CameraMessageHandler(this);
	final BlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
	final FrameBuffer packetizer = new FrameBuffer();
	final PacketSink packetListener = new CameraDataCallback(this);
	final int frameFormat = FrameBuffer.FORMAT_JPEG;
	ProgressDialog progressDialog;
	volatile YuvImage previewImage;
	int previewWidth;
	int previewHeight;
	int cameraId;
	int orientation;
	boolean adjustOrientation = true;
	int skipFrames;
	volatile boolean focused;
	volatile boolean takePicture;
	volatile boolean threadStopped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecamera);
		storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		new File(storagePath + "/belnenex_image").mkdirs();
		surfaceHolder = ((SurfaceView) findViewById(R.id.ecamera_preview)).getHolder();
		surfaceHolder.addCallback(new CameraSurfaceCallback(this));
		orientationListener = new CameraOrientationListener(this, this);
		packetizer.setPacketSink(packetListener);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.pleasewait));
		findViewById(R.id.ecamera_close).setOnClickListener(new FinishClickListener(this));
		findViewById(R.id.ecamera_take).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				focused = false;
				takePicture = true;
				if (camera != null) {
					camera.autoFocus(new CameraAutoFocusCallback(ECameraActivity.this));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera == null) {
			camera = Camera.open(cameraId);
		}
		orientationListener.enable();
		skipFrames = 3;
		threadStopped = false;
		captureThread = new CameraCaptureThread(this);
		captureThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
		// The thread clears captureThread as it ends; waiting for it keeps it from stopping the
		// thread of the next resume.
		CameraCaptureThread thread = captureThread;
		if (thread != null) {
			thread.requestStop();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static int roundOrientation(int orientation, int current) {
		return EMyLiveActivity9.roundOrientation(orientation, current);
	}

	final void setPreviewSize(int width, int height) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = EMyLiveActivity9.closestSize(params, width, height);
		previewWidth = size.width;
		previewHeight = size.height;
		params.setPreviewSize(previewWidth, previewHeight);
		camera.setParameters(params);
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
		camera.setPreviewCallback(new CameraPreviewCallback(this));
		camera.startPreview();
	}

	/** The newest preview frame as JPEG, or null before the first frame or when it fails to encode. */
	final byte[] getJpegFrame() {
		byte[] jpeg = EMyLiveActivity9.toJpeg(previewImage);
		if (jpeg != null) {
			lastFrame = jpeg;
		}
		return jpeg;
	}

	/** The last frame taken, while the preview gives none. */
	final byte[] getLastFrame() {
		return lastFrame;
	}
}
