package com.belnenex.businessclient.tvremote;

import android.content.DialogInterface;

/**
 * Closes the uninstall question and leaves the app on the box.
 */
class UninstallCancelListener implements DialogInterface.OnClickListener {
	final NewRemoteMainActivity activity;

	UninstallCancelListener(NewRemoteMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
