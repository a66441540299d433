/*
 * Reacts to input messages from the peer. Command 1536 posts UI message 7 to the activity's
 * handler. Any other command hides the soft keyboard tied to pseudoEditText's window.
 */
package com.belnenex.businessclient.tvremote;

import android.util.Log;

import com.belnenex.protocol.InputMessage;
import com.belnenex.protocol.InputMessageListener;
import com.belnenex.protocol.PacketHeader;

class KeyboardVisibilityListener
  implements InputMessageListener
{
  final RemoteMainActivity activity;

  KeyboardVisibilityListener(RemoteMainActivity activity)
  {
    this.activity = activity;
  }

  public void onMessage(InputMessage message)
  {
    if (new PacketHeader(message).getCommand() == 1536)
    {
      // The post defers work to the handler's thread, while the hide call below runs on the
      // calling thread.
      this.activity.uiHandler.sendEmptyMessage(7);
    }
    else
    {
      Log.d("mbrown", "should hide keyboard");
      this.activity.inputMethodManager.hideSoftInputFromWindow(this.activity.pseudoEditText.getWindowToken(), 0);
    }
  }
}
