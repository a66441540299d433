/*
 * Runnable that, when run, asks the holder's activity for a new screen capture over its command
 * socket.
 */
package com.belnenex.businessclient.tvremote;

class DelayedRefresh implements Runnable
{
    final ActivityHolder holder;

    DelayedRefresh(ActivityHolder holder)
    {
        this.holder = holder;
    }

    public void run()
    {
        holder.activity.requestScreenCapture(holder.activity.commandSocket);
    }
}
