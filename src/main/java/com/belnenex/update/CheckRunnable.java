/*
 * A Runnable that runs UpdateChecker.postRequest with the context, URL, client data and callback
 * it was built with, so the blocking network request runs off the caller's thread.
 */
package com.belnenex.update;

import android.content.Context;

import com.belnenex.update.info.ClientInfo;

class CheckRunnable implements Runnable {

	private final ClientInfo info;
	private final Context context;
	private final String url;
	private final UpdateCallback callback;

	CheckRunnable(Context context, String url, ClientInfo info, UpdateCallback callback) {
		this.context = context;
		this.url = url;
		this.info = info;
		this.callback = callback;
	}

	@Override
	public void run() {
		UpdateChecker.postRequest(context, url, info, callback);
	}

}
