/*
 * Runs a TV remote screen whose tabs switch among four panels: a mouse pad, a slide pad, a set of
 * key buttons and an app grid. Clicks, key codes, pad touches and volume changes all go out
 * through one RemoteController, and pad touches also draw fading markers on the screen. The static
 * RemoteLaunchMode.current picks which controls show, both at creation and on each new intent, and
 * onPause resets it to -1 unless the C-Share keyboard button was the last click. A keyboard
 * listener socket runs from onCreate until finish or onDestroy, and an EventBus RemoteEvent with
 * code 0 closes the screen. Two user-defined buttons launch an app package read from this
 * activity's private preferences, or open an app chooser dialog when none is set.
 */
package com.belnenex.businessclient.tvremote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import base.core.event.RemoteEvent;
import base.core.socket.ListenerSocket;

import com.belnenex.businessclient.AirMouseActivity;
import com.belnenex.businessclient.ContextApp;
import com.belnenex.businessclient.tvremote.widget.AutoResizeTextButton;
import com.belnenex.businessclient.tvremote.widget.KeyCodeButton;
import com.belnenex.clientpro.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewRemoteMainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, KeyCodeButton.OnKeyCodeListener, TouchPadHandler.PadTouchListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
	/**
	 * Static, so the level is shared by every instance and kept across recreation in the same
	 * process; onKeyDown holds it in 0..30, while onStopTrackingTouch takes the seek bar's
	 * progress as it is.
	 */
	public static int volumeLevel = 10;

	TextView mouseTab;
	private TextView touchTab;
	private TextView keysTab;
	private TextView appTab;

	private KeyCodeButton remoteKeysButton;

	private KeyCodeButton keyboardButton;
	private KeyCodeButton cshareKeyboardButton;
	private KeyCodeButton mouseButton;
	private KeyCodeButton airMouseButton;

	AutoResizeTextButton userDefineButton1;
	AutoResizeTextButton userDefineButton2;
	private Button closeButton;
	private Button refreshButton;

	private ViewGroup mouseLayout;
	private ViewGroup slideLayout;
	private ViewGroup keysLayout;

	private ViewGroup appsLayout;

	private ViewGroup bottomLayout;
	private ViewGroup rightLayout;

	private ImageView touchPad;
	private ImageView slidePad;

	private GridView appGrid;
	ImageView rightPanel;
	ImageView bottomPanel;
	ProgressBar loadingBar;

	AlertDialog appDialog;
	AppGridAdapter appAdapter;
	/**
	 * One data holder feeds appAdapter, and the main app grid and the user-define dialog grid both
	 * use that adapter; finish releases it.
	 */
	AppListData appListData = new AppListData();

	Handler handler = new Handler();
	RemoteController remoteController;
	private SeekBar volumeBar;
	private SeekBar verticalVolumeBar;
	private Vibrator vibrator;


	private ContextApp contextApp;
	private ListenerSocket keyboardSocket;

	SharedPreferences prefs ;
	/**
	 * Preference keys for the two user-defined slots, one pair per slot: the package to launch and
	 * the label shown on the button.
	 */
	final String userKeyPrefName1 = "user_key0";
	final String userKeyPrefName2 = "user_key1";
	final String appNamePrefName1 = "APP_NAME0";
	final String appNamePrefName2 = "APP_NAME1";

	/**
	 * Records which slot the chooser dialog was opened for: true for the first button, false for
	 * the second.
	 */
	boolean userDefineFirstSlot = false;
	/**
	 * True only after a click on the C-Share keyboard button; onPause reads it to decide whether
	 * to keep the launch mode.
	 */
	private boolean keyboardLaunched;
	String userKey1;
	String userKey2;
	String userLabel1 = "";
	String userLabel2 = "";

	/**
	 * Positions where the last trail ended; the next touch event starts stepping its trail from
	 * here.
	 */
	private float lastTouchX = 0;
	private float lastTouchY = 0;

	/**
	 * Set just before a load starts; while it is true, loadApps returns at once, so repeated taps
	 * start only one load.
	 */
	boolean appsLoading = false;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyRemoteMode();
	}

	/**
	 * Mode 3 shows only the app panel, mode 2 shows the C-Share layout with the vertical volume
	 * bar, and any other value, -1 included, restores the full tabbed layout. In each case onClick
	 * runs first to pick the panel, and then the visibility calls adjust the chrome around it.
	 */
	private void applyRemoteMode() {
		switch (com.belnenex.businessclient.RemoteLaunchMode.current) {
			case 3:
				// This also sends the permission request that the app tab makes.
				onClick(appTab);
				//隐藏一些无用的view
				findViewById(R.id.vg_remote_menu_tabs).setVisibility(View.GONE);
				findViewById(R.id.vg_remote_vol_hor).setVisibility(View.GONE);
				findViewById(R.id.vg_remote_bottom_btns).setVisibility(View.GONE);
				break;
			case 2:
				onClick(mouseTab);
				findViewById(R.id.vg_remote_vol_hor).setVisibility(View.GONE);
				findViewById(R.id.vg_remote_bottom_btns).setVisibility(View.INVISIBLE);
				findViewById(R.id.vg_remote_menu_tabs).setVisibility(View.GONE);
				findViewById(R.id.vg_ver_vol).setVisibility(View.VISIBLE);
				findViewById(R.id.vg_cshare_remote_bottom_btns).setVisibility(View.VISIBLE);
				findViewById(R.id.button_cshare_mouse).setSelected(true);
				break;
			default:
				onClick(mouseTab);
				// What an earlier mode 2 or 3 hid or showed goes back to the layout's default.
				findViewById(R.id.vg_remote_menu_tabs).setVisibility(View.VISIBLE);
				findViewById(R.id.vg_remote_vol_hor).setVisibility(View.VISIBLE);
				findViewById(R.id.vg_remote_bottom_btns).setVisibility(View.VISIBLE);
				findViewById(R.id.vg_ver_vol).setVisibility(View.GONE);
				findViewById(R.id.vg_cshare_remote_bottom_btns).setVisibility(View.GONE);
				break;
		}
	}

	@Subscribe
	public void eventRecv(RemoteEvent event) {
		// Any code other than 0 is ignored.
		if (event.getCode() == 0) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The app data is released and the socket stopped here, and onDestroy stops the socket
		// again, so stop can run twice on one socket.
		appListData.release();
		if (keyboardSocket != null) {
			keyboardSocket.stop();
		}
	}


	void startKeyboardSocket() {
		// Listens on port 12305; stopped in finish(), or in onDestroy() without it.
		keyboardSocket = new ListenerSocket(12305,
				"keyBoardListenerSocket");
		// The callback gets this activity so that it can act on the screen.
		keyboardSocket.setCallback(new KeyboardSocketCallback(this));
		keyboardSocket.start();
	}

	/**
	 * Must run before bindViews, which reads the stored labels and hands remoteController to the
	 * touch pad handlers. The EventBus registration made here is undone in onDestroy.
	 */
	void initPreferences() {
		EventBus.getDefault().register(this);
		contextApp = (ContextApp) getApplication();
		remoteController = new RemoteController(contextApp);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// getPreferences uses a file private to this activity class, so other screens do not see
		// these slot values.
		prefs = getPreferences(Context.MODE_PRIVATE);
		userKey1 = prefs.getString(userKeyPrefName1, "");
		userKey2 = prefs.getString(userKeyPrefName2, "");
		userLabel1 = prefs.getString(appNamePrefName1, "");
		userLabel2 = prefs.getString(appNamePrefName2, "");
	}

	@Override
	public void onClick(View view) {
		// Cleared on every click, so it stays true only when the C-Share keyboard branch below
		// sets it.
		keyboardLaunched = false;
		switch (view.getId()) {
			case R.id.button_cshare_keyboard://c-share
				launchActivity(KeyboardActivity.class);
				vibrator.vibrate(100);
				trackEvent("keyBoard");
				keyboardLaunched = true;
				break;
			case R.id.button_keyboard:
				launchActivity(KeyboardActivity.class);
				vibrator.vibrate(100);
				trackEvent("keyBoard");
				break;

			case R.id.button_airmouse:
				launchActivity(AirMouseActivity.class);
				trackEvent("airMouse");
				vibrator.vibrate(100);
				break;

			case R.id.button_cshare_mouse://c-share
			case R.id.shubiao:// 鼠标操作
				// Every panel branch hides all panels and clears all selections first, so exactly
				// one panel and its tab end up highlighted.
				hideAllPanels();
				mouseLayout.setVisibility(View.VISIBLE);
				mouseTab.setSelected(true);
				mouseButton.setSelected(true);
				// Control mode 0 is used for the mouse panel and 1 for the slide panel; the key
				// and app panels leave the last mode in place.
				remoteController.setControlMode(0);
				trackEvent("tvMouseControl");
				break;

			case R.id.chumo:// 触摸操作
				hideAllPanels();
				slideLayout.setVisibility(View.VISIBLE);
				touchTab.setSelected(true);
				remoteController.setControlMode(1);
				trackEvent("tvTouchControl");
				break;

			case R.id.button_cshare_remote_keys://c-share
			case R.id.anjian: // 按键操作
				hideAllPanels();
				keysLayout.setVisibility(View.VISIBLE);
				keysTab.setSelected(true);
				remoteKeysButton.setSelected(true);
				trackEvent("tvRemoteKeys");
				break;

			case R.id.app: // 应用程序列表
				hideAllPanels();
				appsLayout.setVisibility(View.VISIBLE);
				appTab.setSelected(true);
				PermissionHelper.request(this, true);
				trackEvent("tvApps");
				break;

			case R.id.refresh: // 刷新应用程序列表
				loadApps(false);
				break;

			case R.id.keybutton_userdefine01: // 自定义按键1
				// An empty slot opens the chooser and loads apps for shortcut use; a stored
				// package is launched straight away.
				if (userKey1.length() < 1) {
					showUserDefineDialog(true);
					loadApps(true);
				} else {
					remoteController.launchApp(userKey1);
				}
				break;

			case R.id.keybutton_userdefine02: // 自定义按键2
				if (userKey2.length() < 1) {
					showUserDefineDialog(false);
					loadApps(true);
				} else {
					remoteController.launchApp(userKey2);
				}
				break;

			case R.id.close:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_layout);
		// Allows disk and network work on the main thread, for every screen that runs on it.
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy);
		initPreferences();
		bindViews();
		startKeyboardSocket();
		// Runs last because it calls onClick and findViewById, which need the views bound above.
		applyRemoteMode();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (keyboardSocket != null) {
			keyboardSocket.stop();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The grid position indexes appListData.apps directly, so the adapter must show that list
		// in the same order. After the launch, the screen returns to the mouse panel.
		remoteController.launchApp(appListData.apps.get(position).packageName);
		onClick(mouseTab);
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		AppListData.AppItem app = appListData.apps.get(position);
		// Only items of type 0 offer the uninstall dialog; returning true consumes the long press
		// either way, so no click follows it.
		if (app.type == 0) {
			showUninstallDialog(app.icon, app.name, app.packageName);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The volume keys step the level by 1 and clamp it to 0..30, then send it and move both
		// bars; at 30, a further press still sends 30. Every other key takes the default handling.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			volumeLevel -= 1;
			if (volumeLevel < 0) {
				volumeLevel = 0;
			}

			remoteController.setVolume(volumeLevel);
			volumeBar.setProgress(volumeLevel);
			verticalVolumeBar.setProgress(volumeLevel);

			return true;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			volumeLevel += 1;
			if (volumeLevel >= 30) {
				volumeLevel = 30;
			}
			remoteController.setVolume(volumeLevel);
			volumeBar.setProgress(volumeLevel);
			verticalVolumeBar.setProgress(volumeLevel);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onLongClick(final View view) {
		switch (view.getId()) {
			// A long press always opens the chooser, even when the slot already holds a package,
			// so it is the way to reassign a slot.
			case R.id.keybutton_userdefine01: // 自定义按键1
				showUserDefineDialog(true);
				loadApps(true);
				break;
			case R.id.keybutton_userdefine02: // 自定义按键2
				showUserDefineDialog(false);
				loadApps(true);
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting to -1 makes any later applyRemoteMode call use the default layout; a launch of
		// the C-Share keyboard keeps the mode for when the user comes back.
		if (!keyboardLaunched) {
			com.belnenex.businessclient.RemoteLaunchMode.current = -1;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Pairs with the PermissionHelper.request call made when the app tab opens.
		PermissionHelper.onRequestResult(this, requestCode, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		if (volumeLevel == 0) {
			// When the stored level is 0, a level of 1 is sent before the seek bar's value, so the
			// receiver gets two calls, even when the bar is released at 0 again.
			remoteController.setVolume(1);
		}
		// Only the released bar's value is taken, and the other bar is not moved to match.
		volumeLevel = seekBar.getProgress();
		remoteController.setVolume(volumeLevel);
	}

	/**
	 * Every cast assumes the view type in remote_layout, and a missing id throws here. The
	 * activity becomes the click, long-click, seek and pad-touch listener for everything bound.
	 */
	void bindViews() {
		mouseLayout = (ViewGroup) findViewById(R.id.mouse_id);
		slideLayout = (ViewGroup) findViewById(R.id.slide_id);
		keysLayout = (ViewGroup) findViewById(R.id.keys_id);
		appsLayout = (ViewGroup) findViewById(R.id.apps_id);

		bottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);
		rightLayout = (ViewGroup) findViewById(R.id.right_layout);

		keyboardButton = (KeyCodeButton) findViewById(R.id.button_keyboard);
		cshareKeyboardButton = (KeyCodeButton) findViewById(R.id.button_cshare_keyboard);
		airMouseButton = (KeyCodeButton) findViewById(R.id.button_airmouse);
		userDefineButton1 = (AutoResizeTextButton) findViewById(R.id.keybutton_userdefine01);
		userDefineButton2 = (AutoResizeTextButton) findViewById(R.id.keybutton_userdefine02);
		userDefineButton1.setMinTextSize(12);
		userDefineButton1.resizeText();
		userDefineButton2.setMinTextSize(12);
		userDefineButton2.resizeText();

		closeButton = (Button) findViewById(R.id.close);
		refreshButton = (Button) findViewById(R.id.refresh);
		mouseTab = (TextView) findViewById(R.id.shubiao);
		mouseButton = (KeyCodeButton) findViewById(R.id.button_cshare_mouse);
		touchTab = (TextView) findViewById(R.id.chumo);
		keysTab = (TextView) findViewById(R.id.anjian);
		remoteKeysButton = (KeyCodeButton) findViewById(R.id.button_cshare_remote_keys);
		appTab = (TextView) findViewById(R.id.app);

		rightPanel = (ImageView) findViewById(R.id.right_panel);
		bottomPanel = (ImageView) findViewById(R.id.bottom_panel);
		bottomPanel.setOnTouchListener(new BottomPanelTouchListener(this));

		rightPanel.setOnTouchListener(new RightPanelTouchListener(this));


		keyboardButton.setOnClickListener(this);
		cshareKeyboardButton.setOnClickListener(this);
		airMouseButton.setOnClickListener(this);

		userDefineButton1.setOnClickListener(this);
		userDefineButton1.setOnLongClickListener(this);
		userDefineButton2.setOnClickListener(this);
		userDefineButton2.setOnLongClickListener(this);
		closeButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		mouseTab.setOnClickListener(this);
		mouseButton.setOnClickListener(this);
		touchTab.setOnClickListener(this);
		keysTab.setOnClickListener(this);
		remoteKeysButton.setOnClickListener(this);
		appTab.setOnClickListener(this);

		// 音量调节seekBar
		volumeBar = (SeekBar) findViewById(R.id.vol_progresss);
		// With no thumb drawable, the horizontal bar shows only its track.
		volumeBar.setThumb(null);
		volumeBar.setProgress(volumeLevel);
		volumeBar.setOnSeekBarChangeListener(this);

		verticalVolumeBar = (SeekBar) findViewById(R.id.sb_vertical_vol);
		verticalVolumeBar.setProgress(volumeLevel);
		verticalVolumeBar.setOnSeekBarChangeListener(this);

		touchPad = (ImageView) findViewById(R.id.touch_pad);
		// Both pad handlers feed onPadTouch, which picks the pad that is visible to work out its
		// scale.
		TouchPadHandler touchHandler = new TouchPadHandler(touchPad, remoteController);
		touchHandler.setPadTouchListener(this);

		slidePad = (ImageView) findViewById(R.id.slide_pad);
		TouchPadHandler slideHandler = new TouchPadHandler(slidePad, remoteController);
		slideHandler.setPadTouchListener(this);
		appGrid = (GridView) findViewById(R.id.appView);
		loadingBar = (ProgressBar) findViewById(R.id.loadingProgress);

		appAdapter = new AppGridAdapter(appListData, this);
		appGrid.setAdapter(appAdapter);
		appGrid.setOnItemClickListener(this);
		appGrid.setOnItemLongClickListener(this);


		// An empty stored label falls back to the user_define string.
		if (userLabel1.length() < 1) {
			userDefineButton1.setText(getString(R.string.user_define));
		} else {
			userDefineButton1.setText(userLabel1);
		}

		if (userLabel2.length() < 1) {
			userDefineButton2.setText(getString(R.string.user_define));
		} else {
			userDefineButton2.setText(userLabel2);
		}
	}

	/**
	 * Callers show one panel and select its tab after this call.
	 */
	void hideAllPanels() {
		mouseLayout.setVisibility(View.GONE);
		slideLayout.setVisibility(View.GONE);
		keysLayout.setVisibility(View.GONE);
		appsLayout.setVisibility(View.GONE);

		mouseTab.setSelected(false);
		touchTab.setSelected(false);
		keysTab.setSelected(false);
		appTab.setSelected(false);

		findViewById(R.id.button_cshare_keyboard).setSelected(false);
		findViewById(R.id.button_cshare_mouse).setSelected(false);
		findViewById(R.id.button_cshare_remote_keys).setSelected(false);
	}

	/**
	 * Draws a column of fading markers in rightLayout, one every 10 px, from lastTouchY to the
	 * current Y in either direction. For example, with lastTouchY 23 and Y 47, trailY steps 23,
	 * 33, 43 and draws markers at tops 20, 30 and 40; then 53 passes 47, the loop ends and
	 * lastTouchY becomes 47. On ACTION_DOWN both values are equal, so one marker is drawn.
	 */
	void drawVerticalTrail(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = ev.getY();
		}
		int unit = 1;
		// With a downward unit, the loop runs until trailY drops below the current Y.
		if(ev.getY() < lastTouchY) {
			unit = -1;
		}
		int imageWidth = rightPanel.getWidth();
		int imageHeight = rightPanel.getHeight();
		int[] location = new int[2];
		rightPanel.getLocationOnScreen(location);
		float trailY = lastTouchY;
		for(;;) {
			if(unit > 0) {
				if(trailY > ev.getY()) {
					break;
				}
			} else {
				if(trailY < ev.getY()) {
					break;
				}
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			int offY = 5;
			int unrounded = (int)(trailY + offY);
			// Rounds to the nearest multiple of 10, e.g. trailY 23 gives 28 and then 20, trailY 26
			// gives 31 and then 30.
			params.topMargin = (unrounded / 10) * 10;
			params.leftMargin = location[0];

			// Stops 10 px short of the panel's bottom edge; this return also leaves lastTouchY
			// unchanged for the next event.
			if(params.topMargin >= imageHeight - 10) {
				return;
			}

			ImageView image = new ImageView(NewRemoteMainActivity.this);
			image.setImageResource(R.drawable.image_border_portrait_pressed);
			image.setLayoutParams(params);
			rightLayout.addView(image);

			Animation animation = AnimationUtils
					.loadAnimation(NewRemoteMainActivity.this, R.anim.alpha);
			image.startAnimation(animation);
			animation.setAnimationListener(new RightTrailAnimationListener(this, image));
			trailY += unit * 10;
		}
		lastTouchY = ev.getY();
	}

	/**
	 * The dialog is built once, on first use, and then reused; each call only updates the slot and
	 * shows it again. Its grid shares appAdapter, so the list that loadApps fills shows here as
	 * well.
	 */
	void showUserDefineDialog(boolean isFirst) {
		userDefineFirstSlot = isFirst;
		if (appDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.apps_layout, null);
			ProgressBar progress = (ProgressBar) dialogView.findViewById(R.id.loadingProgress);
			// The progress bar and the refresh button of the shared layout are hidden in the
			// dialog, and its close button is shown.
			progress.setVisibility(View.GONE);
			GridView gridView = (GridView) dialogView.findViewById(R.id.appView);
			gridView.setOnItemClickListener(new UserDefineAppClickListener(this));
			Button refresh = (Button) dialogView.findViewById(R.id.refresh);
			refresh.setVisibility(View.GONE);
			Button close = (Button) dialogView.findViewById(R.id.app_close);
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new UserDefineDialogCloseListener(this));

			gridView.setAdapter(appAdapter);
			builder.setView(dialogView);
			appDialog = builder.create();
		}
		appDialog.show();
	}

	@Override
	public void onKeyCodeDown(final com.belnenex.businessclient.tvremote.widget.KeyCodeWidget widget) {
		int keyCode = widget.getKeyCode();
		// A missing controller only skips the send; the vibration still runs.
		if (null != remoteController) {
			remoteController.sendKeyCode(keyCode);
		}
		vibrator.vibrate(100);
	}

	@Override
	public void onKeyCodeUp(final com.belnenex.businessclient.tvremote.widget.KeyCodeWidget widget) {
	}

	@Override
	public void onPadTouch(final MotionEvent event) {
		// Mouse mode scales touch movement by 1.5, the slide pad by 1.0, and the scale is set
		// again on each event using the pad's current size. When neither panel is visible, the
		// event is dropped.
		if (mouseLayout.getVisibility() == View.VISIBLE) {
			int width = touchPad.getWidth();
			int height = touchPad.getHeight();
			remoteController.setTouchScale(1.5f, 1.5f, width, height);
			// The mouse pad's ball is drawn into rightLayout, not into mouseLayout.
			drawTouchBall(event, rightLayout);
		} else if(slideLayout.getVisibility() == View.VISIBLE) {
			int width = slidePad.getWidth();
			int height = slidePad.getHeight();
			remoteController.setTouchScale(1.0f, 1.0f, width, height);
			drawTouchBall(event, slideLayout);
		}
	}

	protected void launchActivity(Class<?> classSpec) {
		Intent intent = new Intent(this, classSpec);
		// If the target activity is already in the task, the activities above it are closed and
		// that instance is reused.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private Bitmap decodeIcon(final byte[] bytes) {
		// The array must not be null; an empty array gives null, and decodeByteArray also gives
		// null for bytes it cannot decode.
		if (bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The label becomes both the dialog title and the argument to the uninstall_tip format string.
	 * The dialog is shown only while the activity is not finishing.
	 */
	private void showUninstallDialog(final byte[] iconBytes, final String label, final String pkgName) {
		Bitmap bitmap = decodeIcon(iconBytes);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(drawable)
				.setTitle(label)
				.setMessage(String.format(getString(R.string.uninstall_tip), label))
				.setPositiveButton(R.string.yes, new UninstallConfirmListener(this, pkgName))
				.setNegativeButton(R.string.cancel, new UninstallCancelListener(this));
		AlertDialog alertDialog = builder.create();
		if (!NewRemoteMainActivity.this.isFinishing()) {
			alertDialog.show();
		}
	}

	/**
	 * The load listener is set again before each load; forShortcut is true from the user-define
	 * paths and false from the refresh button.
	 */
	void loadApps(boolean forShortcut) {
		if (appsLoading) {
			return;
		}
		Log.e("RemoteMain", "loading the apps begin");
		appsLoading = true;
		loadingBar.setVisibility(View.VISIBLE);
		appListData.setLoadListener(new AppsLoadedListener(this));
		appListData.loadApps(this, forShortcut);
	}

	/**
	 * Places a fading ball 15 px up and left of the touch point; for example, a touch at (100, 60)
	 * gives margins 85 and 45. It adds RelativeLayout params to the given parent.
	 */
	void drawTouchBall(MotionEvent ev, ViewGroup parent) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int offsetW = 15;
		params.leftMargin = (int)ev.getX() - offsetW;
		params.topMargin = (int)ev.getY() - offsetW;
		ImageView image = new ImageView(NewRemoteMainActivity.this);
		image.setImageResource(R.drawable.touch_ball);
		image.setLayoutParams(params);
		parent.addView(image);

		Animation animation = AnimationUtils
				.loadAnimation(NewRemoteMainActivity.this, R.anim.alpha);
		animation.setAnimationListener(new TouchBallAnimationListener(this, image));
		image.startAnimation(animation);
	}

	/**
	 * Draws fading markers along bottomLayout, every 10 px from lastTouchX to the current X, each
	 * as tall as the bottom panel. Unlike the vertical trail, it stops at the full panel width
	 * rather than 10 px short of it.
	 */
	void drawHorizontalTrail(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = ev.getX();
		}
		int unit = 1;
		if(ev.getX() < lastTouchX) {
			unit = -1;
		}
		float copyX = lastTouchX;
		// Same stepping as drawVerticalTrail along X; copyX 43 + 5 gives a leftMargin of 40.
		for(;;) {
			if(unit > 0) {
				if(copyX > ev.getX()) {
					break;
				}
			} else {
				if(copyX < ev.getX()) {
					break;
				}
			}

			// The panel size is read again on every step of the loop.
			int imageWidth = bottomPanel.getWidth();
			int imageHeight = bottomPanel.getHeight();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					imageHeight);
			int offX = 5;
			int unrounded = (int)(copyX + offX);
			params.leftMargin = (unrounded / 10) * 10;
			if(params.leftMargin >= imageWidth) {
				return;
			}

			ImageView image = new ImageView(NewRemoteMainActivity.this);
			image.setImageResource(R.drawable.image_border_landscape_pressed);
			image.setLayoutParams(params);
			bottomLayout.addView(image);

			Animation animation = AnimationUtils
					.loadAnimation(NewRemoteMainActivity.this, R.anim.alpha);
			animation.setAnimationListener(new BottomTrailAnimationListener(this, image));
			image.startAnimation(animation);
			copyX += unit * 10;
		}
		lastTouchX = ev.getX();
	}

	/**
	 * Takes a name from each onClick branch; the body is empty, so those calls change nothing.
	 */
	private void trackEvent(String eventName) {
	}
}
