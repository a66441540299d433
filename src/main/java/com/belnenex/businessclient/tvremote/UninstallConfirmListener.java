package com.belnenex.businessclient.tvremote;

import android.content.DialogInterface;

import java.util.Iterator;

/**
 * Uninstalls the app on the box and takes it off the list.
 */
class UninstallConfirmListener implements DialogInterface.OnClickListener {
	final NewRemoteMainActivity activity;
	final String packageName;

	UninstallConfirmListener(NewRemoteMainActivity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.remoteController.uninstallApp(packageName);
		for (Iterator<AppListData.AppItem> it = activity.appListData.apps.iterator(); it.hasNext(); ) {
			if (it.next().packageName.equals(packageName)) {
				it.remove();
			}
		}
		activity.appAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}
}
