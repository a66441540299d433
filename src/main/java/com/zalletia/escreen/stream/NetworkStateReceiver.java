package com.zalletia.escreen.stream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Tells the callback when Wi-Fi is turned off or its network is disconnected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	private final CaptureCallback callback;

	public NetworkStateReceiver(CaptureCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean lost;
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			lost = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED;
		} else {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			lost = info != null && info.getState() == NetworkInfo.State.DISCONNECTED;
		}
		if (lost) {
			callback.onConnectionLost();
		}
	}
}
