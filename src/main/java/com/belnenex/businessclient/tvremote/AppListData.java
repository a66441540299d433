package com.belnenex.businessclient.tvremote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.belnenex.businessclient.ContextApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The box's apps, as the remote's grid and the user key picker show them. Loaded on the box link:
 * the GETAPPINFOSEVNET request, then the blob that AppsInfoCache.parseApps reads.
 */
public class AppListData {

	public interface LoadListener {
		/** On the main thread; loaded is false when the box gave no valid list. */
		void onAppsLoaded(boolean loaded);
	}

	public static class AppItem {
		public final String name;
		public final String packageName;
		/** 0 for an app the user installed (it can be uninstalled). */
		public final int type;
		public final byte[] icon;
		public final Bitmap bitmap;

		AppItem(AppInfo info) {
			name = info.label;
			packageName = info.packageName;
			type = info.type;
			icon = info.icon;
			bitmap = icon.length == 0 ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
		}
	}

	public final List<AppItem> apps = new ArrayList<AppItem>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LoadListener loadListener;

	public void setLoadListener(LoadListener listener) {
		loadListener = listener;
	}

	/**
	 * The picker reuses a list already loaded; the app tab and refresh ask the box again.
	 */
	public void loadApps(NewRemoteMainActivity activity, boolean forShortcut) {
		final LoadListener listener = loadListener;
		if (forShortcut && !apps.isEmpty()) {
			listener.onAppsLoaded(true);
			return;
		}
		final ContextApp contextApp = (ContextApp) activity.getApplication();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AppItem> loaded = fetch(contextApp);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							apps.clear();
							apps.addAll(loaded);
						}
						// A listener dropped by release() hears nothing.
						if (listener == loadListener) {
							listener.onAppsLoaded(loaded != null);
						}
					}
				});
			}
		}, "remote-apps").start();
	}

	/**
	 * Drops the listener, so a list that arrives after the screen closed goes nowhere.
	 */
	public void release() {
		loadListener = null;
	}

	private static List<AppItem> fetch(ContextApp contextApp) {
		Socket socket = contextApp.getSocket();
		if (socket == null) {
			return null;
		}
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		try {
			int timeout = socket.getSoTimeout();
			socket.setSoTimeout(3000);
			try {
				if (!new RemoteController(contextApp).requestApps()) {
					return null;
				}
				InputStream in = socket.getInputStream();
				byte[] buf = new byte[4096];
				// Reads until the length at the head of the blob has arrived.
				while (blob.size() < 4 || blob.size() < AppsInfoCache.readInt(blob.toByteArray(), 0)) {
					int n = in.read(buf);
					if (n == -1) {
						break;
					}
					blob.write(buf, 0, n);
				}
			} finally {
				socket.setSoTimeout(timeout);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		AppsInfoCache cache = new AppsInfoCache();
		if (!cache.isLengthValid(blob.toByteArray())) {
			return null;
		}
		cache.parseApps(blob.toByteArray());
		List<AppItem> items = new ArrayList<AppItem>();
		for (Object info : cache.apps) {
			items.add(new AppItem((AppInfo) info));
		}
		return items;
	}
}
