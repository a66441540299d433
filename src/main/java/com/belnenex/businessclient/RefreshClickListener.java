package com.belnenex.businessclient;

import android.view.View;

/**
 * Searches again after a tap has paused the search.
 */
class RefreshClickListener implements View.OnClickListener {

    final FindDeviceActivity activity;

    RefreshClickListener(FindDeviceActivity findDeviceActivity) {
        activity = findDeviceActivity;
    }

    public void onClick(View v) {
        activity.searchEnabled = true;
    }
}
