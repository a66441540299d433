/*
 * Installed as a view's touch listener, it passes each event along in order: to the press and
 * release callback, then the motion listener, then the remote touch handler unless pen mode is on.
 * It always returns true, so the view consumes every event.
 */
package com.belnenex.businessclient.tvremote;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDispatcher
  implements View.OnTouchListener
{
  private RemoteTouchHandler handler;
  private MotionListener motionListener;
  private TouchCallback touchCallback;

  TouchDispatcher(View view, RemoteTouchHandler handler)
  {
    this.handler = handler;
    if (view != null)
      view.setOnTouchListener(this);
  }

  void setMotionListener(MotionListener motionListener)
  {
    this.motionListener = motionListener;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    if (this.touchCallback != null)
    {
      switch (event.getAction())
      {
      case MotionEvent.ACTION_DOWN:
        this.touchCallback.onPress();
        break;
      case MotionEvent.ACTION_UP:
        this.touchCallback.onRelease();
        break;
      default:
        break;
      }
    }
    if (this.motionListener != null)
      this.motionListener.onMotion(event);
    // In pen mode only the callback and the motion listener see the event.
    if (!RemoteMainActivity.getInstance().isPenMode())
      this.handler.handleTouch(event);
    return true;
  }
}
