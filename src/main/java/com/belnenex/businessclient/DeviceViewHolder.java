/*
 * Caches a device row's two text views; DeviceListAdapter.getView stores it as the row's tag.
 */
package com.belnenex.businessclient;

import android.widget.TextView;

class DeviceViewHolder {

    final DeviceListAdapter adapter;
    TextView nameView;
    TextView detailView;

    DeviceViewHolder(DeviceListAdapter listAdapter) {

        adapter = listAdapter;
    }
}
