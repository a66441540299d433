package com.belnenex.businessclient.tvremote;

import base.core.socket.ListenerSocket;

/**
 * The box asks for the keyboard on port 12305 when one of its text fields takes focus: open it.
 */
class KeyboardSocketCallback implements ListenerSocket.Callback {
	final NewRemoteMainActivity activity;

	KeyboardSocketCallback(NewRemoteMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(String data) {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.launchActivity(KeyboardActivity.class);
			}
		});
	}
}
