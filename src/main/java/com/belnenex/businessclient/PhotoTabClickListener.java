/*
 * Switches to the photo tab (tabType 2, state 1) and stops any pending rescan. It shows the file
 * grid in two columns with a new adapter (message 4), then asks for entries to be rebuilt as image
 * folders (message 6). It also clears dirsAdded and sets listPosition back to 0.
 */
package com.belnenex.businessclient;

import android.view.View;

import com.belnenex.clientpro.R;

class PhotoTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    PhotoTabClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.mainHandler.removeMessages(6);
        activity.tabType = 2;
        MainActivity.state = 1;
        // Taken before message 6, so another pass follows only if fileList changes size later.
        activity.lastFileCount = activity.fileList.size();
        activity.resetSelection();
        activity.photoView.setTextSize(activity.getResources().getDimension(R.dimen.file_text_size_selected));
        activity.photoView.setAlpha(1.0f);
        activity.navigable = true;
        activity.selectedFile = null;
        activity.mainHandler.sendEmptyMessage(4);
        activity.fileGrid.setNumColumns(2);
        activity.photoMode = true;
        MainActivity.multiColumn = true;
        activity.selectMode = false;
        activity.mainHandler.sendEmptyMessage(6);
        if(MainActivity.pendingDir != null) {
            MainActivity.pendingDir = null;
        }
        activity.dirsAdded = false;
        activity.listPosition = 0;
        activity.notifyLoadError = false;
    }
}
