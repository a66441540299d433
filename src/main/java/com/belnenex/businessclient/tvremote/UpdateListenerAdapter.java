/*
 * Implements the update callback with empty bodies, so errors and results reach it but change
 * nothing.
 */
package com.belnenex.businessclient.tvremote;

import com.belnenex.update.UpdateCallback;
import com.belnenex.update.info.ServerInfo;

class UpdateListenerAdapter
  implements UpdateCallback
{
  final RemoteMainActivity activity;

  UpdateListenerAdapter(RemoteMainActivity activity)
  {
    this.activity = activity;
  }

  public void onError(String message)
  {
  }

  public void onResult(boolean success, ServerInfo info)
  {
  }
}
