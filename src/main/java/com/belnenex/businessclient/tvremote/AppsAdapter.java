/*
 * Feeds the apps cache's list to an adapter view, one inflated row per app showing its decoded
 * icon and its label. The adapter keeps a reference to the cache's own ArrayList, not a copy.
 * Entries that parsing appends therefore appear once notifyDataSetChanged is called.
 */
package com.belnenex.businessclient.tvremote;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenex.clientpro.R;

import java.util.ArrayList;

class AppsAdapter extends BaseAdapter
{
  final AppsHelperActivity activity;
  private ArrayList apps;
  private Context context;
  private LayoutInflater inflater;

  AppsAdapter(AppsHelperActivity activity, AppsInfoCache cache, Context context)
  {
    this.activity = activity;
    this.context = context;
    this.apps = cache.apps;
    this.inflater = LayoutInflater.from(activity);
  }

  public int getCount()
  {
    return this.apps.size();
  }

  public Object getItem(int position)
  {
    return this.apps.get(position);
  }

  public long getItemId(int position)
  {
    // The position doubles as the id, since entries carry no stable key.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    AppViewHolder holder;
    if (convertView == null)
    {
      // Only new rows are inflated and get a holder. A recycled row reuses the holder kept in its
      // tag.
      convertView = this.inflater.inflate(R.layout.appitem, null);
      holder = new AppViewHolder(this);
      holder.icon = ((ImageView)convertView.findViewById(R.id.ItemImage));
      holder.label = ((TextView)convertView.findViewById(R.id.ItemText));
      convertView.setTag(holder);
    }
    else
    {
      holder = (AppViewHolder)convertView.getTag();
    }
    // The icon bytes are decoded to a bitmap again on every bind, including for recycled rows.
    BitmapDrawable drawable = new BitmapDrawable(this.context.getResources(), this.activity.bytesToBitmap(((AppInfo)this.apps.get(position)).icon));
    holder.icon.setBackgroundDrawable(drawable);
    holder.label.setText(((AppInfo)this.apps.get(position)).label);
    return convertView;
  }
}
