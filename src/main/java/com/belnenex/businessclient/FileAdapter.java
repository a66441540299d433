package com.belnenex.businessclient;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * Shows MainActivity's entries by name, in the file list and in the photo grid. The "#" entry
 * stands for the parent folder.
 */
class FileAdapter extends BaseAdapter {
    final MainActivity activity;

    FileAdapter(MainActivity act) {
        activity = act;
    }

    @Override
    public int getCount() {
        return activity.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        File file = activity.entries.get(position);
        ((TextView) convertView).setText(file.getName());
        return convertView;
    }
}
