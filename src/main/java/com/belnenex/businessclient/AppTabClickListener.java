/*
 * Handles a click on the tab that sets tabType to 1. This is the one tab here that lists rootDir
 * as plain directories, with navigation off. Messages 5 and 2 go to mainHandler only when the file
 * grid or the tools grid is showing, so the list view and a fresh adapter come back first.
 */
package com.belnenex.businessclient;

import android.annotation.SuppressLint;
import android.view.View;

import com.belnenex.clientpro.R;

class AppTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    AppTabClickListener(MainActivity act) {
        activity = act;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Drops any queued message 6, so a delayed media rescan started from another tab cannot
        // refill entries after this switch.
        activity.mainHandler.removeMessages(6);
        activity.tabType = 1;
        MainActivity.state = 0;
        activity.resetSelection();
        activity.directoryView.setTextSize(activity.getResources().getDimension(R.dimen.file_text_size_selected));
        activity.directoryView.setAlpha(1.0f);
        activity.navigable = false;
        MainActivity.multiColumn = false;
        activity.photoMode = false;
        activity.selectMode = false;
        if(activity.fileGrid.getVisibility() == View.VISIBLE || activity.appGridView.getVisibility() == View.VISIBLE) {
            activity.mainHandler.sendEmptyMessage(5);
            activity.mainHandler.sendEmptyMessage(2);
        }
        activity.listDirectory(activity.rootDir);
        activity.notifyLoadError = false;
    }
}
