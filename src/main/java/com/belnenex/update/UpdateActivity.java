/*
 * A dialog-style screen that offers an update described by the ServerInfo in the EXTRA_SERVER_INFO
 * extra. It shows the version, size, time and update notes. If the target APK file already exists,
 * the OK button installs it instead of downloading it. Cancel can record the version as ignored,
 * unless the update is forced, in which case cancel and ignore are hidden. OK either opens the
 * existing file or starts DownloadService, and then the screen closes.
 */
package com.belnenex.update;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnenex.update.info.ServerInfo;
import com.belnenex.update.util.AppUtils;

import java.io.File;

public class UpdateActivity extends BaseActivity {
	
	private TextView versionInfoView;
	private TextView infoView;
	private CheckBox ignoreCheckBox;
	private TextView cancelView;
	private TextView okView;
	
	private ServerInfo serverInfo;
	
	private boolean downloaded;

	@Override
	protected int getLayoutId() {
		return UpdateLayouts.activity_belnenex_update;
	}

	@Override
	protected void findViews() {
		versionInfoView = (TextView) findViewById(UpdateWidgets.tv_update_version_info);
		infoView = (TextView) findViewById(UpdateWidgets.tv_update_info);
		ignoreCheckBox = (CheckBox) findViewById(UpdateWidgets.cb_update_ignore);
		cancelView = (TextView) findViewById(UpdateWidgets.tv_update_cancel);
		okView = (TextView) findViewById(UpdateWidgets.tv_update_ok);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void readIntent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Touching outside the window does not close the screen; this call exists only on API
			// 11 and later.
			setFinishOnTouchOutside(false);
		}
		serverInfo = (ServerInfo) getIntent().getSerializableExtra("EXTRA_SERVER_INFO");
	}

	@Override
	protected void setupViews() {
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);
		if (serverInfo != null) {
			String apkFileName = serverInfo.getApkFileName();
			// An APK file already present at the target path means an earlier download finished,
			// so OK offers to install rather than download again.
			if (new File(apkFileName).exists()) {
				downloaded = true;
				okView.setText(UpdateStrings.belnenex_update_install);
			}
			versionInfoView.setText(getString(UpdateStrings.belnenex_update_version_info, serverInfo.getVersionName(),
					serverInfo.getAppSize(), serverInfo.getUpdateTime()));
			String info = serverInfo.getUpdateInfo();
			infoView.setText(getString(UpdateStrings.belnenex_update_info, info));
			// The text is set even when empty, but an empty note hides the view so no blank label
			// is left.
			if (TextUtils.isEmpty(info)) {
				infoView.setVisibility(View.GONE);
			} else {
				infoView.setVisibility(View.VISIBLE);
			}
			// A forced update hides both the ignore box and cancel, leaving only OK.
			if (serverInfo.isForceUpdate()) {
				ignoreCheckBox.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == UpdateWidgets.tv_update_cancel) {
			// A checked box stores the ignore flag for this version code, which UpdateChecker
			// consults on later checks.
			if (ignoreCheckBox.isChecked()) {
				UpdateChecker.ignoreVersion(this, serverInfo.getVersionCode());
			}
			finish();
		} else if (id == UpdateWidgets.tv_update_ok) {
			String apkFileName = serverInfo.getApkFileName();
			if (downloaded) {
				File file = new File(apkFileName);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), AppUtils.getMimeType(file));
				startActivity(intent);
			} else {
				// The service receives the server URL and the same file path that was checked for
				// existence, so a finished download is found as installed next time.
				Intent intent = new Intent(this, DownloadService.class);
				intent.putExtra("EXTRA_APP_URL", serverInfo.getAppUrl());
				intent.putExtra("EXTRA_APP_NAME", apkFileName);
				startService(intent);
			}
			// The screen closes after either action; the download continues in the service.
			finish();
		}
	}
	
}
