/*
 * Confirms removing one app: closes the dialog, asks the activity to uninstall the package,
 * deletes the AppsInfoIp cache file, then closes the screen.
 */
package com.belnenex.businessclient.tvremote;

import android.content.DialogInterface;

class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final AppsHelperActivity activity;
  private final String packageName;

  ConfirmClickListener(AppsHelperActivity activity, String packageName)
  {
    this.activity = activity;
    this.packageName = packageName;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.activity.uninstallApp(this.packageName);
    this.activity.appsCache.deleteIpFile();
    this.activity.finish();
  }
}
