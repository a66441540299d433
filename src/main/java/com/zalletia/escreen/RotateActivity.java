package com.zalletia.escreen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belnenex.clientpro.R;

/**
 * Opened from the rotation notification. Each tap on "right" adds 90 degrees to
 * ScreenCapService.rotation and stores it as base_rotate. The checkbox stores no_show_rotate,
 * which the service reads before posting that notification.
 */
public class RotateActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	@Override
	public void finish() {
		// Cancels the notification posted under the same R.string.fix_rotate id.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(R.string.fix_rotate);
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.rotate_activity);

		findViewById(R.id.right).setOnClickListener(this);
		CheckBox cb = (CheckBox) findViewById(R.id.base_rotate_show);
		cb.setOnCheckedChangeListener(this);
		// The listener is attached before restoring, but setChecked notifies only on a change, so
		// restoring writes back only a stored true (the box starts unchecked).
		cb.setChecked(readNoShowRotate(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			int baseRotate = ScreenCapService.rotation;
			baseRotate += 90;
			// Wraps 270 to 0, keeping values at 0, 90, 180 or 270 when starting from one of them.
			if (baseRotate >= 360)
				baseRotate = 0;
			ScreenCapService.rotation = baseRotate;
			saveBaseRotate();
			break;
		default:
			break;
		}

	}

	private void saveBaseRotate() {
		getSharedPreferences("settings", Activity.MODE_PRIVATE).edit()
				.putInt("base_rotate", ScreenCapService.rotation).commit();
	}

	private void saveNoShowRotate(Context context, boolean noShowRotate) {
		context.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit()
				.putBoolean("no_show_rotate", noShowRotate).commit();
	}

	private boolean readNoShowRotate(Context context) {
		return context.getSharedPreferences("settings", Activity.MODE_PRIVATE)
				.getBoolean("no_show_rotate", false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		saveNoShowRotate(this, isChecked);
	}

}
