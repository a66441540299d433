/*
 * Opens the tapped app by package name and closes the list screen. The position indexes straight
 * into the cache's list, so the adapter and cache must keep the same order.
 */
package com.belnenex.businessclient.tvremote;

import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AppsHelperActivity activity;

  AppItemClickListener(AppsHelperActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.activity.openApp(((AppInfo)this.activity.appsCache.apps.get(position)).packageName);
    this.activity.finish();
  }
}
