package com.zalletia.emylive;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class EMyLiveToastHandler extends Handler {

	final EMyLiveActivity activity;

	EMyLiveToastHandler(EMyLiveActivity emylivea) {
		super();
		activity = emylivea;
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 0 shows msg.obj, which must be a String.
		switch (msg.what) {
		case 0:
			Toast.makeText(activity.getApplicationContext(),
					(String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
