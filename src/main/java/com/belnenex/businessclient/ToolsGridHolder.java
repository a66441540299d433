/*
 * Caches the icon and label views of one tools grid cell, so a recycled cell skips findViewById.
 */
package com.belnenex.businessclient;

import android.widget.ImageView;
import android.widget.TextView;

class ToolsGridHolder {
    ImageView icon;
    TextView label;
    final ToolsGridAdapter adapter;

    ToolsGridHolder(ToolsGridAdapter adp) {
        adapter = adp;
    }
}
