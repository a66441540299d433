/*
 * Switches to the video tab (tabType 4), drops a pending rescan, clears the selection and mode
 * flags, and highlights videoView. It shows the list with a new adapter (messages 5 and 2) and has
 * message 6 rebuild entries from fileList, keeping only video files. It also clears any
 * pendingDir.
 */
package com.belnenex.businessclient;

import android.view.View;

import com.belnenex.clientpro.R;

class VideoTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    VideoTabClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.mainHandler.removeMessages(6);
        activity.tabType = 4;
        MainActivity.state = 0;
        activity.resetSelection();
        activity.videoView.setTextSize(activity.getResources().getDimension(R.dimen.file_text_size_selected));
        activity.videoView.setAlpha(1.0f);
        activity.navigable = true;
        MainActivity.multiColumn = false;
        activity.photoMode = false;
        activity.selectMode = false;
        activity.selectedFile = null;
        // Taken before message 6, so another pass is queued only if fileList changes size after
        // this point.
        activity.lastFileCount = activity.fileList.size();
        activity.mainHandler.sendEmptyMessage(5);
        activity.mainHandler.sendEmptyMessage(2);
        activity.mainHandler.sendEmptyMessage(6);
        if(MainActivity.pendingDir != null) {
            MainActivity.pendingDir = null;
        }
        activity.notifyLoadError = false;
    }
}
