/*
 * Switches to the documents tab (tabType 5), clears the selection and highlights documentView. It
 * shows the list view with a new adapter and has mainHandler rebuild entries from fileList with
 * only document files. No queued message 6 is removed first.
 */
package com.belnenex.businessclient;

import android.view.View;

import com.belnenex.clientpro.R;

class FilesTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    FilesTabClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.tabType = 5;
        MainActivity.state = 0;
        activity.resetSelection();
        activity.documentView.setTextSize(activity.getResources().getDimension(R.dimen.file_text_size_selected));
        activity.documentView.setAlpha(1.0f);
        activity.navigable = true;
        MainActivity.multiColumn = false;
        activity.photoMode = false;
        activity.selectMode = false;
        activity.selectedFile = null;
        activity.mainHandler.sendEmptyMessage(5);
        activity.mainHandler.sendEmptyMessage(2);
        // Setting lastFileCount before message 6 makes the rescan repeat only if fileList changes
        // size afterwards.
        activity.lastFileCount = activity.fileList.size();
        activity.mainHandler.sendEmptyMessage(6);
        if(MainActivity.pendingDir != null) {
            MainActivity.pendingDir = null;
        }
        activity.notifyLoadError = false;
    }
}
