/*
 * On each successful stream callback, copies the received bytes, updates timing and counter fields
 * on RemoteMainActivity, and queues the copy. Failed callbacks are ignored.
 */
package com.belnenex.businessclient.tvremote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class StreamReceiver
    implements StreamListener
{
    final RemoteMainActivity activity;

    StreamReceiver(RemoteMainActivity activity)
    {
        this.activity = activity;
    }

    public void onData(int type, ByteArrayOutputStream stream, boolean success, String message)
    {
        if (success)
        {
            // The queued item is a separate stream, so later writes to the caller's stream do not
            // change it.
            ByteArrayOutputStream copy = new ByteArrayOutputStream(stream.size());
            try
            {
                stream.writeTo(copy);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            RemoteMainActivity.currentTime = System.currentTimeMillis();
            if (RemoteMainActivity.lastSampleTime == 0L)
                RemoteMainActivity.lastSampleTime = System.currentTimeMillis();
            // dataBytes grows by one per successful callback, while markerTimeC takes the copy's
            // byte size.
            RemoteMainActivity.dataBytes = 1L + RemoteMainActivity.dataBytes;
            RemoteMainActivity.markerTimeC = copy.size();
            // Clearing before offering drops any item not yet consumed, so the newest copy
            // replaces it.
            this.activity.eventQueue.clear();
            this.activity.eventQueue.offer(copy);
            this.activity.lastUpTime = this.activity.lastDownTime;
        }
    }
}
