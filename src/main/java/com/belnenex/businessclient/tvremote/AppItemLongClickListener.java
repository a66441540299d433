/*
 * On long press, shows the app dialog only for entries whose type is 0, passing that cache entry's
 * icon, label and package.
 */
package com.belnenex.businessclient.tvremote;

import android.view.View;
import android.widget.AdapterView;

class AppItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final AppsHelperActivity activity;

  AppItemLongClickListener(AppsHelperActivity activity)
  {
    this.activity = activity;
  }

  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    AppInfo info = (AppInfo)this.activity.appsCache.apps.get(position);
    if (info.type == 0)
      this.activity.showAppDialog(info.icon, info.label, info.packageName);
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }
}
