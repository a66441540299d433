package com.belnenex.update;

import android.content.Context;

import com.belnenex.update.info.ClientInfo;

class CheckRunnable implements Runnable {

	private final ClientInfo info;
	private final Context context;
	private final UpdateCallback callback;

	CheckRunnable(Context context, ClientInfo info, UpdateCallback callback) {
		this.context = context;
		this.info = info;
		this.callback = callback;
	}

	@Override
	public void run() {
		UpdateChecker.postRequest(context, info, callback);
	}

}
