/*
 * TouchDispatcher calls this on finger down (onPress) and finger up (onRelease).
 */
package com.belnenex.businessclient.tvremote;

interface TouchCallback
{
  public abstract void onPress();

  public abstract void onRelease();
}
