/*
 * Sends submitted text to the remote input controller with a "0 " prefix and mode 1. Key events
 * take no action.
 */
package com.belnenex.businessclient.tvremote;

import android.view.KeyEvent;

import com.belnenex.businessclient.tvremote.widget.InputEventListener;

class RemoteInputListener
  implements InputEventListener
{
  final RemoteMainActivity activity;

  RemoteInputListener(RemoteMainActivity activity)
  {
    this.activity = activity;
  }

  public boolean onKey(int keyCode, KeyEvent event)
  {
    if (event.getAction() == KeyEvent.ACTION_UP)
    {
    }
    // Returning false leaves the key event for other handlers.
    return false;
  }

  public boolean onTextSubmit(CharSequence text)
  {
    RemoteMainActivity.inputController.sendText("0 " + text.toString(), 1);
    return false;
  }
}
