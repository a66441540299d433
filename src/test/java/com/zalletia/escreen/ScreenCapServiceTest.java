package com.zalletia.escreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.belnenex.businessclient.ContextApp;
import com.belnenex.clientpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

import standin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreenCapServiceTest {
	private ContextApp app;
	private BoxStandIn box;
	private ServiceController<ScreenCapService> service;

	@Before
	public void setUp() throws Exception {
		app = (ContextApp) RuntimeEnvironment.getApplication();
		box = new BoxStandIn("box", "sn=0x0000", 48689);
		app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", "box",
				box.getPort());
		ScreenCapService.rotation = 0;
	}

	@After
	public void tearDown() {
		try {
			if (service != null) {
				service.destroy();
			}
		} finally {
			box.close();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the service as the files screen does on a rooted phone, and waits for a frame. */
	private ByteBuffer startAndAwaitFrame() throws InterruptedException {
		service = Robolectric.buildService(ScreenCapService.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		while (box.packets.isEmpty() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertFalse("no frame reached the box", box.packets.isEmpty());
		return ByteBuffer.wrap(box.packets.get(0));
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void sendsTheScreenToTheBoxAndStopsFromTheNotification() throws Exception {
		ByteBuffer first = startAndAwaitFrame();
		assertEquals(1450, first.capacity());
		assertEquals(0, first.getShort(18));

		assertEquals(2, notifications().size());
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		View penBar = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
		assertNotNull(penBar.findViewById(R.id.pen));

		notifications().get(0).contentIntent.send();
		idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		service = null;
		assertNotNull(box.awaitCommand("ScreenCap\r\nfinish", 3000));
		idle();
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
	}

	@Test
	public void afterAStickyRestartTheStopSendsTheFinishLine() throws Exception {
		// A restart by the system finds no box in the app, only what the last connect saved.
		app.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit().putString("device_ip", "127.0.0.1")
				.putInt("device_port", box.getPort()).commit();
		app.setConnection(null, null, null, 0);
		startAndAwaitFrame();
		service.destroy();
		service = null;
		assertNotNull(box.awaitCommand("ScreenCap\r\nfinish", 3000));
	}

	/** The middle pixel of the newest whole frame, to the top two bits of each colour (JPEG). */
	private int newestMiddle() {
		Object[] got = box.packets.toArray();
		for (int last = got.length - 1; last >= 0; last--) {
			ByteBuffer p = ByteBuffer.wrap((byte[]) got[last]);
			int count = p.getShort(26);
			if (p.getShort(24) == count - 1 && last + 1 >= count) {
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				for (int i = last + 1 - count; i <= last; i++) {
					jpeg.write((byte[]) got[i], 30, ByteBuffer.wrap((byte[]) got[i]).getShort(28));
				}
				Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
				return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xc0c0c0;
			}
		}
		return -1;
	}

	private void awaitMiddle(int colour) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; newestMiddle() != colour
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
		assertEquals(Integer.toHexString(colour), Integer.toHexString(newestMiddle()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aColourChangedOnThePhoneShowsInTheFrames() throws Exception {
		View shown = Robolectric.buildActivity(RotateActivity.class).setup().get()
				.findViewById(android.R.id.content);
		shown.setBackgroundColor(Color.RED);
		startAndAwaitFrame();
		awaitMiddle(0xc00000);
		shown.setBackgroundColor(Color.BLUE);
		awaitMiddle(0x0000c0);
	}

	@Test
	public void wifiLostEndsTheStreamWithThreeFinishLines() throws Exception {
		startAndAwaitFrame();
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int finishes = 0;
		for (long end = System.currentTimeMillis() + 3000; finishes < 3
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			finishes = 0;
			for (String c : box.commands) {
				finishes += c.equals("ScreenCap\r\nfinish") ? 1 : 0;
			}
		}
		assertEquals(3, finishes);
		int sent = box.packets.size();
		Thread.sleep(300);
		assertEquals(sent, box.packets.size());
	}

	@Test
	public void penDrawsInTheChosenColorAndClears() {
		PenToolbarWindow pen = new PenToolbarWindow(app);
		Paintview paint = (Paintview) pen.rootView.findViewById(R.id.paint_view);
		pen.rootView.findViewById(R.id.pen).performClick();
		assertEquals(View.VISIBLE, paint.getVisibility());
		pen.rootView.findViewById(R.id.change_color).performClick();
		pen.rootView.findViewById(R.id.blue).performClick();
		long t = SystemClock.uptimeMillis();
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 60, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 90, 0));
		assertEquals(1, paint.strokes.size());
		assertEquals(0xff00c2ff, (int) paint.colors.get(0));
		assertFalse(paint.strokes.get(0).isEmpty());

		pen.rootView.findViewById(R.id.pen).performClick();
		assertEquals(View.GONE, paint.getVisibility());
		assertTrue(paint.strokes.isEmpty());
	}

	@Test
	public void rotationIsTurnedStoredAndSentAndItsNoticeCanBeStopped() throws Exception {
		RotateActivity rotate = Robolectric.buildActivity(RotateActivity.class).setup().get();
		View right = rotate.findViewById(R.id.right);
		for (int i = 0; i < 4; i++) {
			right.performClick();
		}
		SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		assertEquals(0, settings.getInt("base_rotate", -1));
		right.performClick();
		assertEquals(90, settings.getInt("base_rotate", -1));
		((CheckBox) rotate.findViewById(R.id.base_rotate_show)).setChecked(true);

		ScreenCapService.rotation = 0;
		ByteBuffer first = startAndAwaitFrame();
		assertEquals(90, first.getShort(16));
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.notification), shown.get(0).tickerText);
	}
}
