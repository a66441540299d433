package com.belnenex.businessclient.tvremote;

import android.view.MotionEvent;
import android.widget.ImageView;

class TouchScaler
  implements MotionListener
{
  final RemoteMainActivity activity;

  TouchScaler(RemoteMainActivity activity)
  {
    this.activity = activity;
  }

  public void onMotion(MotionEvent event)
  {
    // With no usable bitmap or with FIT_XY scaling, coordinates pass through unchanged.
    if ((this.activity.screenBitmap != null) && (this.activity.screenBitmap.getWidth() > 0) && (this.activity.screenBitmap.getHeight() > 0) && (this.activity.mouseImageView.getScaleType() != ImageView.ScaleType.FIT_XY))
    {
      int viewWidth = this.activity.mouseImageView.getWidth();
      int viewHeight = this.activity.mouseImageView.getHeight();
      // Height of the screen image when scaled to the view's width; the image is centered vertically.
      int scaledHeight = this.activity.screenBitmap.getHeight() * viewWidth / this.activity.screenBitmap.getWidth();
      // A 1920x1080 screen in a 960x800 view scales to 540 high, so offsetY is 130 and y shifts up
      // by 130.
      int offsetY = (viewHeight - scaledHeight) / 2;
      RemoteMainActivity.inputController.setDisplayArea(1.0F, 1.0F, viewWidth, scaledHeight);
      // Every pointer moves up by offsetY together.
      event.offsetLocation(0, -offsetY);
    }
  }
}
