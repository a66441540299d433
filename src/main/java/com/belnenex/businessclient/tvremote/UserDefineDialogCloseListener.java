package com.belnenex.businessclient.tvremote;

import android.view.View;

/**
 * Closes the user key picker without assigning an app.
 */
class UserDefineDialogCloseListener implements View.OnClickListener {
	final NewRemoteMainActivity activity;

	UserDefineDialogCloseListener(NewRemoteMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.appDialog.dismiss();
	}
}
