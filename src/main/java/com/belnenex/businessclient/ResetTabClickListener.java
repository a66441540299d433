/*
 * Switches to the tools grid (message 10) and sets notifyLoadError, so app-load retries that run
 * out are reported. If the apps have not loaded, the loading indicator shows. If retries already
 * ran out, message 11 hides it again one second later and shows the error toast.
 */
package com.belnenex.businessclient;

import android.view.View;

import com.belnenex.clientpro.R;

class ResetTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    ResetTabClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        if(!activity.appsLoaded) {
            activity.appLoadingView.setVisibility(View.VISIBLE);
        }
        if(activity.retryExhausted) {
            activity.mainHandler.sendEmptyMessageDelayed(11, 1000L);
        }
        activity.mainHandler.removeMessages(6);
        activity.resetSelection();
        activity.toolsView.setTextSize(activity.getResources().getDimension(R.dimen.file_text_size_selected));
        activity.toolsView.setAlpha(1.0f);
        activity.navigable = false;
        MainActivity.multiColumn = false;
        activity.photoMode = false;
        activity.selectMode = false;
        activity.mainHandler.sendEmptyMessage(10);
        activity.notifyLoadError = true;
    }
}
