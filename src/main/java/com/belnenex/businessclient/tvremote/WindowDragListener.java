/*
 * Lets a floating window be dragged vertically and reopened with a tap. Positions are measured up
 * from the screen bottom, using the display height read once at construction. Move events set
 * layoutParams.y and windowY. A short touch with little movement hides the floating window and
 * shows the right tools panel.
 */
package com.belnenex.businessclient.tvremote;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

class WindowDragListener
  implements View.OnTouchListener
{
  private float currentRawY;
  private float downRawY;
  private float downY;
  private long downTime;
  private int moveCount = 0;
  private int screenHeight = 0;
  final RemoteMainActivity activity;
  private long upTime;

  public WindowDragListener(RemoteMainActivity activity)
  {
    this.activity = activity;
    DisplayMetrics metrics = new DisplayMetrics();
    RemoteMainActivity.windowManager.getDefaultDisplay().getMetrics(metrics);
    this.screenHeight = metrics.heightPixels;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // Distance from the bottom edge: on a 1920-pixel-high screen, rawY 1800 gives 120.
    this.currentRawY = Math.abs(this.screenHeight - event.getRawY());
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.moveCount = 0;
      this.downTime = System.currentTimeMillis();
      this.downY = event.getY();
      this.downRawY = this.currentRawY;
      break;
    case MotionEvent.ACTION_UP:
      this.upTime = System.currentTimeMillis();
      RemoteMainActivity.windowManager.updateViewLayout(view, this.activity.layoutParams);
      // A short touch with little movement counts as a tap.
      if ((Math.abs(this.currentRawY - this.downRawY) < 15.0F) && (this.upTime - this.downTime < 200L))
      {
        this.activity.widgetManager.hideFloatingWindow();
        this.activity.showToolsPanel(this.activity.rightPanel);
        this.activity.minimized = false;
      }
      break;
    case MotionEvent.ACTION_MOVE:
      this.moveCount = (1 + this.moveCount);
      // The window offset is the finger's distance from the bottom minus where it touched inside
      // the view.
      this.activity.windowY = this.activity.layoutParams.y = (int)(this.currentRawY - this.downY);
      // Layout updates start at the third move event, so a small jitter right after down does not
      // move the window. The up event then applies the final position.
      if (this.moveCount > 2)
        RemoteMainActivity.windowManager.updateViewLayout(view, this.activity.layoutParams);
      break;
    default:
      break;
    }
    return true;
  }
}
