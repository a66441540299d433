/*
 * Handles the fetch thread's results on the handler's thread. Message 1 means the list arrived and
 * message 2 means the read failed; other codes are ignored.
 */
package com.belnenex.businessclient.tvremote;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belnenex.clientpro.R;

class AppsHelperHandler extends Handler
{
  final AppsHelperActivity activity;

  AppsHelperHandler(AppsHelperActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1:
      // Success resets the retry counter, closes the progress dialog and refreshes the list.
      this.activity.retryCount = 0;
      this.activity.progressDialog.dismiss();
      this.activity.adapter.notifyDataSetChanged();
      break;
    case 2:
      this.activity.retryCount = this.activity.retryCount + 1;
      // Counting from zero, the sixth failure in a row gives up with a toast and closes the
      // screen. Earlier failures start another fetch.
      if (this.activity.retryCount > 5)
      {
        Toast.makeText(this.activity.getApplicationContext(), this.activity.getText(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        this.activity.finish();
        break;
      }
      this.activity.fetchAppsInfo();
      break;
    default:
      break;
    }
  }
}
