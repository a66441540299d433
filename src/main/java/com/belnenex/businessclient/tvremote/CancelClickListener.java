/*
 * Dialog button handler that only cancels the dialog it was pressed in.
 */
package com.belnenex.businessclient.tvremote;

import android.content.DialogInterface;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final AppsHelperActivity activity;

  CancelClickListener(AppsHelperActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
