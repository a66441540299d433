package com.belnenex.businessclient.tvremote;

import android.view.View;
import android.widget.Toast;

import com.belnenex.clientpro.R;

/**
 * Ends a load of the box's apps: hides the progress, shows the list, or says the box gave none.
 */
class AppsLoadedListener implements AppListData.LoadListener {
	final NewRemoteMainActivity activity;

	AppsLoadedListener(NewRemoteMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAppsLoaded(boolean loaded) {
		activity.appsLoading = false;
		activity.loadingBar.setVisibility(View.GONE);
		activity.appAdapter.notifyDataSetChanged();
		if (!loaded) {
			Toast.makeText(activity, R.string.connect_err_try_again, Toast.LENGTH_SHORT).show();
		}
	}
}
