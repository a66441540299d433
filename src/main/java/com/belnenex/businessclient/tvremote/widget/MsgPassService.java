package com.belnenex.businessclient.tvremote.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnenex.businessclient.ContextApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the command handed to it in the "command" extra on the box link, one after another off
 * the main thread, and stops when the last one is written.
 */
public class MsgPassService extends Service {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String command = intent.getStringExtra("command");
		executor.execute(new Runnable() {
			public void run() {
				((ContextApp) getApplication()).write(command);
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		executor.shutdown();
	}
}
