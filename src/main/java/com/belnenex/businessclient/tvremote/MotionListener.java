/*
 * Receives each touch event TouchDispatcher passes along, before the remote touch handler sees it.
 */
package com.belnenex.businessclient.tvremote;

import android.view.MotionEvent;

interface MotionListener
{
  public abstract void onMotion(MotionEvent event);
}
