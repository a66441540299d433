package com.belnenex.businessclient.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import base.core.event.RemoteEvent;

import com.belnenex.businessclient.AirMouseActivity;
import com.belnenex.businessclient.ContextApp;
import com.belnenex.businessclient.RemoteLaunchMode;
import com.belnenex.clientpro.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import standin.BoxStandIn;

/** The remote, keyboard and air mouse against the box stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	private BoxStandIn box;
	private Socket link;
	private ContextApp app;
	private ActivityController<NewRemoteMainActivity> controller;

	@Before
	public void connect() throws Exception {
		box = new BoxStandIn("box", "sn=0x0000", 0);
		box.apps.add(new String[] {"Player", "com.box.player", "com.box.player.Main", "0"});
		box.apps.add(new String[] {"Settings", "com.box.settings", "com.box.settings.Main", "1"});
		link = new Socket("127.0.0.1", box.getPort());
		app = (ContextApp) RuntimeEnvironment.getApplication();
		app.setConnection(link, "127.0.0.1", "box", box.getPort());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void close() throws Exception {
		if (controller != null) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		link.close();
		box.close();
	}

	private NewRemoteMainActivity openRemote() {
		controller = Robolectric.buildActivity(NewRemoteMainActivity.class).setup();
		return controller.get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void await(String command) throws InterruptedException {
		waitFor(() -> box.commands.contains(command));
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void padsKeysAndVolumeReachTheBox() throws Exception {
		NewRemoteMainActivity.volumeLevel = 10;
		NewRemoteMainActivity remote = openRemote();
		await("CONTROLMODE\r\n0");
		touch(remote.findViewById(R.id.touch_pad), MotionEvent.ACTION_DOWN, 40, 50);
		await("TOUCH\r\n0 40 50");
		waitFor(() -> box.commands.stream().anyMatch(c -> c.startsWith("TOUCHSCALE\r\n1.5 1.5 ")));

		touch(remote.findViewById(R.id.right_panel), MotionEvent.ACTION_DOWN, 10, 10);
		touch(remote.findViewById(R.id.right_panel), MotionEvent.ACTION_MOVE, 10, 45);
		await("KEYCODE\r\n20");
		touch(remote.findViewById(R.id.bottom_panel), MotionEvent.ACTION_DOWN, 50, 10);
		touch(remote.findViewById(R.id.bottom_panel), MotionEvent.ACTION_MOVE, 15, 10);
		await("KEYCODE\r\n21");

		remote.findViewById(R.id.chumo).performClick();
		await("CONTROLMODE\r\n1");
		touch(remote.findViewById(R.id.slide_pad), MotionEvent.ACTION_MOVE, 7, 8);
		await("TOUCH\r\n2 7 8");
		waitFor(() -> box.commands.stream().anyMatch(c -> c.startsWith("TOUCHSCALE\r\n1.0 1.0 ")));

		remote.findViewById(R.id.anjian).performClick();
		touch(remote.findViewById(R.id.keys_id).findViewWithTag("23"), MotionEvent.ACTION_DOWN, 1, 1);
		await("KEYCODE\r\n23");

		remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		await("VOLUME\r\n11");
		SeekBar bar = remote.findViewById(R.id.vol_progresss);
		bar.setProgress(25);
		remote.onStopTrackingTouch(bar);
		await("VOLUME\r\n25");
	}

	@Test
	public void appTabShowsTheBoxAppsLaunchesAndUninstalls() throws Exception {
		NewRemoteMainActivity remote = openRemote();
		remote.findViewById(R.id.app).performClick();
		GridView grid = remote.findViewById(R.id.appView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("Player", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		assertEquals("Settings", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());

		grid.performItemClick(null, 1, 1);
		await("STARTAPPEVNET\r\ncom.box.settings");

		// A system app (type 1) offers no uninstall; an installed one asks first.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		await("UNINSTALLAPPEVNET\r\ncom.box.player");
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void userKeyPickedKeepsItsLabelAfterRestartAndLaunches() throws Exception {
		NewRemoteMainActivity remote = openRemote();
		remote.findViewById(R.id.keybutton_userdefine01).performClick();
		assertTrue(remote.appDialog.isShowing());
		GridView picker = remote.appDialog.findViewById(R.id.appView);
		waitFor(() -> picker.getAdapter().getCount() == 2);
		picker.performItemClick(null, 0, 0);
		assertFalse(remote.appDialog.isShowing());
		assertFalse(box.commands.contains("STARTAPPEVNET\r\ncom.box.player"));

		remote.finish();
		controller.pause().stop().destroy();
		remote = openRemote();
		TextView key = remote.findViewById(R.id.keybutton_userdefine01);
		assertEquals("Player", key.getText().toString());
		key.performClick();
		await("STARTAPPEVNET\r\ncom.box.player");
	}

	@Test
	public void keyboardRequestOnPort12305OpensTheKeyboardAndItsTextReachesTheBox() throws Exception {
		// A remote destroyed without finish, as on rotation, frees the port for the next one.
		openRemote();
		controller.pause().stop().destroy();
		new ServerSocket(12305).close();
		NewRemoteMainActivity remote = openRemote();
		try (Socket request = new Socket("127.0.0.1", 12305)) {
			OutputStream out = request.getOutputStream();
			out.write("keyboard".getBytes());
			out.flush();
			waitFor(() -> shadowOf(remote).peekNextStartedActivity() != null);
		}
		Intent intent = shadowOf(remote).getNextStartedActivity();
		assertEquals(KeyboardActivity.class.getName(), intent.getComponent().getClassName());

		KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
		EditText input = keyboard.findViewById(R.id.keyboard_input);
		input.setText("hello box");
		keyboard.findViewById(R.id.keyboard_send).performClick();
		await("INPUTTEXT\r\nhello box");
		// An empty Send writes nothing, so the next text still arrives as a block of its own.
		keyboard.findViewById(R.id.keyboard_send).performClick();
		input.setText("again");
		keyboard.findViewById(R.id.keyboard_send).performClick();
		await("INPUTTEXT\r\nagain");
		assertEquals(2, box.commands.stream().filter(c -> c.startsWith("INPUTTEXT")).count());
	}

	@Test
	public void airMouseSensorMovesThePointerAndTheBarSetsTheFactor() throws Exception {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(gyroscope);
		AirMouseActivity air = Robolectric.buildActivity(AirMouseActivity.class).setup().get();
		((SeekBar) air.findViewById(R.id.airmouse_sensitivity)).setProgress(75);
		TextView factor = air.findViewById(R.id.airmouse_factor);
		assertEquals("Sensitivity: 1.50", factor.getText().toString());

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
				.setTimestamp(1).setValues(new float[] {-0.5F, 0F, 0.2F}).build());
		await("MOUSEMOVE\r\n-6 15");
	}

	@Test
	public void aNewIntentInTheDefaultModeBringsBackWhatTheCShareLayoutHid() throws Exception {
		RemoteLaunchMode.current = 2;
		NewRemoteMainActivity remote = openRemote();
		assertEquals(View.GONE, remote.findViewById(R.id.vg_remote_menu_tabs).getVisibility());
		controller.pause().newIntent(new Intent()).resume();
		assertEquals(View.VISIBLE, remote.findViewById(R.id.vg_remote_menu_tabs).getVisibility());
		assertEquals(View.VISIBLE, remote.findViewById(R.id.vg_remote_bottom_btns).getVisibility());
		assertEquals(View.GONE, remote.findViewById(R.id.vg_cshare_remote_bottom_btns).getVisibility());
	}

	@Test
	public void remoteEventCodeZeroClosesTheRemote() throws Exception {
		NewRemoteMainActivity remote = openRemote();
		EventBus.getDefault().post(new RemoteEvent(1));
		assertFalse(remote.isFinishing());
		EventBus.getDefault().post(new RemoteEvent(0));
		assertTrue(remote.isFinishing());
	}
}
