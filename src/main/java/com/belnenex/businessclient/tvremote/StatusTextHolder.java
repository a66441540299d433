/*
 * Holds a context given at construction and a TextView that can be set or replaced later through
 * setTextView.
 */
package com.belnenex.businessclient.tvremote;

import android.content.Context;
import android.widget.TextView;

public final class StatusTextHolder
{
  private final Context context;
  private TextView textView;

  public StatusTextHolder(Context context)
  {
    this.context = context;
  }

  public void setTextView(TextView textView)
  {
    this.textView = textView;
  }
}
