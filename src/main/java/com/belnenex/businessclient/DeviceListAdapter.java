/*
 * Feeds device rows to a list view from a list of DeviceItem objects. The adapter keeps the
 * caller's list reference rather than a copy, so changes to that list appear once the view is
 * refreshed. getView fills one reusable row layout per item and picks its text by the item's
 * fromScan flag.
 */
package com.belnenex.businessclient;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenex.clientpro.R;

import java.util.List;

class DeviceListAdapter extends BaseAdapter {

    final FindDeviceActivity activity;
    private List items;

    private LayoutInflater inflater;

    DeviceListAdapter(FindDeviceActivity ctx, List data) {

        activity = ctx;
        inflater = LayoutInflater.from(ctx);
        items = data;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row's place in the list and not the
        // device.
        return i;
    }

    /**
     * Reuses the row and its DeviceViewHolder when the list passes one back, so each row's two
     * text views are looked up only once.
     */
    public View getView(int i, View view, ViewGroup viewgroup) {

        DeviceViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so the layout parameters of the row's root are not
            // applied.
            view = inflater.inflate(R.layout.box_item, null);
            holder = new DeviceViewHolder(this);
            holder.nameView = (TextView) view.findViewById(R.id.text1);
            holder.detailView = (TextView) view.findViewById(R.id.text2);
            view.setTag(holder);

        } else {
            holder = (DeviceViewHolder) view.getTag();

        }

        DeviceItem deviceItem = (DeviceItem) items.get(i);
        if (deviceItem.fromScan) {
            holder.nameView.setText(deviceItem.scanResult.SSID);
            holder.detailView.setText(deviceItem.scanResult.BSSID);
        } else {
            holder.nameView.setText(deviceItem.name);
            holder.detailView.setText(deviceItem.ip);
        }

        return view;
    }
}
