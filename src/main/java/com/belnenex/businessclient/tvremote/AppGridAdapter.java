package com.belnenex.businessclient.tvremote;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows each of the box's apps as its icon over its label.
 */
class AppGridAdapter extends BaseAdapter {
	private final AppListData data;
	private final Context context;

	AppGridAdapter(AppListData data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return data.apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		AppListData.AppItem app = data.apps.get(position);
		view.setGravity(Gravity.CENTER);
		view.setText(app.name);
		BitmapDrawable icon = app.bitmap == null ? null : new BitmapDrawable(context.getResources(), app.bitmap);
		view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		return view;
	}
}
