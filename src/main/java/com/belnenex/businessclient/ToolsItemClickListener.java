/*
 * Launches the app at the tapped position by its package name, then finishes the activity. The
 * position is used directly as an index into activity.appsInfo.apps.
 */
package com.belnenex.businessclient;

import android.view.View;
import android.widget.AdapterView;

import com.belnenex.businessclient.tvremote.AppInfo;

class ToolsItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ToolsItemClickListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.launchApp(((AppInfo) activity.appsInfo.apps.get(position)).packageName);
        activity.finish();
    }
}
