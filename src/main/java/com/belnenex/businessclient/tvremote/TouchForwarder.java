/*
 * Motion listener that passes each touch event to the activity's paint view, when one exists.
 */
package com.belnenex.businessclient.tvremote;

import android.view.MotionEvent;

class TouchForwarder
  implements MotionListener
{
  final RemoteMainActivity activity;

  TouchForwarder(RemoteMainActivity activity)
  {
    this.activity = activity;
  }

  public void onMotion(MotionEvent event)
  {
    if (this.activity.paintView != null)
      this.activity.paintView.onTouchEvent(event);
  }
}
