/*
 * Caches one row's icon and label views so recycled rows skip findViewById.
 */
package com.belnenex.businessclient.tvremote;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder
{
  final AppsAdapter adapter;
  ImageView icon;
  TextView label;

  AppViewHolder(AppsAdapter adapter)
  {
    this.adapter = adapter;
  }
}
