/*
 * Tools grid adapter that shows each AppInfo from an AppsInfoCache as an icon and a label. It
 * keeps a reference to the cache's apps list rather than a copy, so apps added to that list later
 * appear after a notifyDataSetChanged call.
 */
package com.belnenex.businessclient;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenex.businessclient.tvremote.AppInfo;
import com.belnenex.businessclient.tvremote.AppsInfoCache;
import com.belnenex.clientpro.R;

import java.util.ArrayList;

class ToolsGridAdapter extends BaseAdapter {
    final MainActivity activity;
    private Context context;
    private ArrayList items;
    private LayoutInflater inflater;

    ToolsGridAdapter(MainActivity act, AppsInfoCache info, Context ctx) {
        activity = act;
        context = ctx;
        items = info.apps;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolsGridHolder grid;
        // Rows are recycled. Only when convertView is null is a new cell inflated and its two
        // child views cached in a ToolsGridHolder tag. A reused cell gets its holder back from the
        // tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.tools_grid_item, null);
            grid = new ToolsGridHolder(this);
            grid.icon = (ImageView) convertView.findViewById(R.id.iv_tools_grid_item);
            grid.label = (TextView) convertView.findViewById(R.id.tv_tools_grid_item);
            convertView.setTag(grid);
        } else {
            grid = (ToolsGridHolder) convertView.getTag();
        }
        // The icon is decoded through activity.decodeIcon on every bind, recycled cells included.
        // The drawable takes its density from context's resources.
        BitmapDrawable draw = new BitmapDrawable(context.getResources(), activity.decodeIcon(((AppInfo) items.get(position)).icon));
        grid.icon.setImageDrawable(draw);
        grid.label.setText(((AppInfo) items.get(position)).label);
        return convertView;
    }
}
