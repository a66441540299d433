package com.zalletia.escreen;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalletia.escreen.control.ControlConnection;
import com.zalletia.escreen.stream.CaptureCallback;
import com.zalletia.escreen.stream.CaptureControl;
import com.zalletia.escreen.stream.FrameBuffer;
import com.zalletia.escreen.stream.NetworkStateReceiver;
import com.belnenex.businessclient.ContextApp;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Sticky service that streams screen frames to the host over UDP and talks over a
 * ControlConnection.
 */
@SuppressLint("HandlerLeak")
public class ScreenCapService extends Service implements CaptureCallback,
		CaptureControl {
	/**
	 * Static, and shared with other instances. Every stop path stops, interrupts and clears it.
	 */
	private static ScreenSendThread sendThread;
	NetworkStateReceiver networkReceiver;
	Handler handler;
	final String storagePath;
	public ScreenCapService() {
		storagePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		handler = new ServiceMessageHandler(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public static int rotation;
	public static int captureFlags;
	
	@Override
	public void onCreate() {
		super.onCreate();
		app = (ContextApp) getApplication();
		handler.sendEmptyMessage(ServiceMessageHandler.CANCEL_NOTIFICATION);

		connectPending = true;
		// Restores the rotation saved by RotateActivity.
		rotation = this.getSharedPreferences("settings", MODE_PRIVATE).getInt("base_rotate", 0);
		ScreenCap.init();
		commandQueue = new ArrayBlockingQueue<Integer>(10);
		networkReceiver = new NetworkStateReceiver(this);
		// The stop action, from the notification and from the files screen.
		IntentFilter stopFilter = new IntentFilter("com.zalletia.escreen.STOP_SCREENCAPSERVICE");
		registerReceiver(stopReceiver, stopFilter);
		// Frame packets leave through UdpPacketSender, which relies on udpSocket and remoteAddress
		// set in startCapture.
		frameBuffer.setPacketSink(new UdpPacketSender(this) );
		
		// 创建 belnenex_image 目录
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File imageDir = new File(storagePath + "/belnenex_image");
			if (!imageDir.exists())
				imageDir.mkdirs();
		}
		
		// Capture starts here only when a current host or a non-empty last host is known.
		if (app.getHostIp() != null)	{
			startCapture();
		} else if (!TextUtils.isEmpty(app.getLastHostIp())) {
			app.restoreLastHostIp();
			startCapture();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Makes the next startCapture rebuild the socket and the send thread.
		connectPending = true;

		if (sendThread != null) {
			sendThread.stopSending();
			sendThread.interrupt();
			sendThread = null;
		}
		if (udpSocket != null) {
			udpSocket.disconnect();
			udpSocket.close();
			udpSocket = null;
		}
		try {
			unregisterReceiver(stopReceiver);
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
		}
		// CLOSE is posted only after the finish message and a 100 ms pause.
		sendFinish();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (handler != null){
			handler.sendEmptyMessage(ServiceMessageHandler.CLOSE);
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionLost() {
		connectPending = true;
		// Stop sending thread.
		if (sendThread != null) {
			sendThread.stopSending();
			sendThread.interrupt();
			sendThread = null;
		}
		// Stop udp socket.
		try {
			// udpSocket may still be null here; any failure is only logged.
			udpSocket.disconnect();
			udpSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Send finish several times, then close the connection.
		handler.sendEmptyMessageDelayed(ServiceMessageHandler.SEND_FINISH, 100);
		// Together with the 100 ms one, finish goes out three times. CLOSE shares the last delay
		// but was posted later, so it runs after the final finish.
		handler.sendEmptyMessageDelayed(ServiceMessageHandler.SEND_FINISH, 500);
		handler.sendEmptyMessageDelayed(ServiceMessageHandler.SEND_FINISH, 1000);
		handler.sendEmptyMessageDelayed(ServiceMessageHandler.CLOSE, 1000);
	}

	final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	volatile boolean connectPending = true;
	BlockingQueue<Integer> commandQueue;

	@Override
	public void queueCommand(int command) {
		commandQueue.offer(command);
	}

	private ContextApp app;
	PenToolbarWindow penWindow;

	/**
	 * Each call rebuilds the pen window, notification, receiver and control connection. The socket
	 * and send thread are rebuilt only while connectPending is set.
	 */
	final void startCapture() {
		ScreenCap.init();
		
		penWindow = new PenToolbarWindow(this);
		handler.sendEmptyMessage(ServiceMessageHandler.SHOW_NOTIFICATION);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(networkReceiver, filter);
		if (ScreenCap.isAvailable()) {
			captureFlags = 520516;
		}
		// commandQueue holds 10 items, and offer drops the command when it is full.
		queueCommand(0);
		if (ctrlconn != null) {
			ctrlconn.close();
		}
		ctrlconn = new ControlConnection(this, app);
		if (connectPending)	{
			if (udpSocket != null){
				udpSocket.disconnect();
				udpSocket.close();
				udpSocket = null;
			}
			try {
				udpSocket = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			try {
				remoteAddress = InetAddress.getByName(app.getHostIp());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			// The socket and address are in place before the new send thread starts.
			connectPending = false;
			if (sendThread != null) {
				sendThread.stopSending();
				sendThread.interrupt();
				sendThread = null;
			}
			sendThread = new ScreenSendThread(this);
			sendThread.start();
		}
	}

	static ControlConnection ctrlconn;
	static DatagramSocket udpSocket;
	int orientation;
	long lastSendTime;
	/**
	 * 1450 bytes, the same length UdpPacketSender sends.
	 */
	byte[] packetBuffer = new byte[FrameBuffer.PACKET_SIZE];
	InetAddress remoteAddress;
	private CaptureBinder binder = new ScreenCapBinder(this);

	int quality = 75;
	FrameBuffer frameBuffer = new FrameBuffer();

	final void updateOrientation() {
		// 90 times the display rotation index plus the base rotation, not reduced mod 360. For
		// example, index 1 with rotation 270 gives 360.
		orientation = 90 * ( (WindowManager)this.getSystemService(WINDOW_SERVICE)).
				getDefaultDisplay().
				getOrientation() + rotation;
	}

	final void sendFinish() {
		if (ctrlconn != null) {
			// CRLF-separated lines ending with a blank line.
			ctrlconn.send("ScreenCap\r\nfinish\r\n\r\n".getBytes());
		}
	}

	
}
