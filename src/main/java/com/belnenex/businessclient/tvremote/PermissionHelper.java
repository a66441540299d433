package com.belnenex.businessclient.tvremote;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for the storage permission before the app tab loads the box's apps, then loads them.
 */
class PermissionHelper {
	static final int REQUEST_LOAD_APPS = 1;

	static void request(NewRemoteMainActivity activity, boolean loadApps) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if (loadApps) {
				activity.loadApps(false);
			}
		} else {
			activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					loadApps ? REQUEST_LOAD_APPS : 0);
		}
	}

	/**
	 * The list loads whatever the answer: the box sends it on the link, not through storage.
	 */
	static void onRequestResult(NewRemoteMainActivity activity, int requestCode, int[] grantResults) {
		if (requestCode == REQUEST_LOAD_APPS) {
			activity.loadApps(false);
		}
	}
}
