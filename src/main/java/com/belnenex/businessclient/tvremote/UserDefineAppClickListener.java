package com.belnenex.businessclient.tvremote;

import android.view.View;
import android.widget.AdapterView;

/**
 * The app picked in the picker becomes the user key's app: stored with its label, shown on the
 * key, and launched by later taps.
 */
class UserDefineAppClickListener implements AdapterView.OnItemClickListener {
	final NewRemoteMainActivity activity;

	UserDefineAppClickListener(NewRemoteMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppListData.AppItem app = activity.appListData.apps.get(position);
		if (activity.userDefineFirstSlot) {
			activity.userKey1 = app.packageName;
			activity.userLabel1 = app.name;
			activity.userDefineButton1.setText(app.name);
			activity.prefs.edit().putString(activity.userKeyPrefName1, app.packageName)
					.putString(activity.appNamePrefName1, app.name).apply();
		} else {
			activity.userKey2 = app.packageName;
			activity.userLabel2 = app.name;
			activity.userDefineButton2.setText(app.name);
			activity.prefs.edit().putString(activity.userKeyPrefName2, app.packageName)
					.putString(activity.appNamePrefName2, app.name).apply();
		}
		activity.appDialog.dismiss();
	}
}
