package com.belnenex.businessclient.tvremote;

/**
 * Asks the holder's activity for a new screen capture over its command socket.
 */
class DelayedRefresh implements Runnable
{
    final ActivityHolder activity;

    DelayedRefresh(ActivityHolder holder)
    {
        this.activity = holder;
    }

    public void run()
    {
        activity.activity.requestScreenCapture(activity.activity.commandSocket);
    }
}
