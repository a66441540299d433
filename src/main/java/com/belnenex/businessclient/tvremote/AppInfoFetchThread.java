/*
 * Asks the connected peer for its app list from a background thread. It writes a fixed text
 * request, lets the activity read the reply, then reports the outcome to the activity's handler: 1
 * for success, 2 for failure.
 */
package com.belnenex.businessclient.tvremote;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

class AppInfoFetchThread extends Thread
{
  final AppsHelperActivity activity;
  Socket socket;

  AppInfoFetchThread(AppsHelperActivity activity, Socket socket)
  {
    this.activity = activity;
    this.socket = socket;
  }

  public void run()
  {
    this.activity.prepareFetch();
    if (this.socket == null)
      return;
    try
    {
      // A 3-second read timeout bounds how long readAppsInfo can block. Afterward it drops to 500
      // ms.
      this.socket.setSoTimeout(3000);
      this.socket.getOutputStream().write("GETAPPINFOSEVNET\r\n1\r\n\r\n".getBytes());
      this.socket.getOutputStream().flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if (this.activity.readAppsInfo(this.socket))
      this.activity.handler.sendEmptyMessage(1);
    else
      this.activity.handler.sendEmptyMessage(2);
    try
    {
      this.socket.setSoTimeout(500);
    }
    catch (SocketException e)
    {
    }
  }
}
