/*
 * Switches to the audio tab (tabType 3) and resets the selection and mode flags. It then shows the
 * list view with a fresh adapter (messages 5 then 2). Message 6 asks mainHandler to rebuild
 * entries from fileList, keeping only audio files.
 */
package com.belnenex.businessclient;

import android.annotation.SuppressLint;
import android.view.View;

import com.belnenex.clientpro.R;

class AudioTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    AudioTabClickListener(MainActivity act) {
        activity = act;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        activity.mainHandler.removeMessages(6);
        activity.tabType = 3;
        MainActivity.state = 0;
        activity.resetSelection();
        activity.musicView.setTextSize(activity.getResources().getDimension(R.dimen.file_text_size_selected));
        activity.musicView.setAlpha(1.0f);
        activity.navigable = true;
        MainActivity.multiColumn = true;
        activity.photoMode = false;
        activity.selectMode = false;
        activity.selectedFile = null;
        activity.mainHandler.sendEmptyMessage(5);
        activity.mainHandler.sendEmptyMessage(2);
        // Recording the current size here means message 6 queues another pass only if fileList
        // changes size after this point.
        activity.lastFileCount = activity.fileList.size();
        activity.mainHandler.sendEmptyMessage(6);
        if(MainActivity.pendingDir != null) {
            MainActivity.pendingDir = null;
        }
        activity.notifyLoadError = false;
    }
}
