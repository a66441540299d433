/*
 * A started, unbound service that runs one DownloadTask per start command. It passes the URL and
 * target file name from the intent extras, and stops itself when that download finishes.
 */
package com.belnenex.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnenex.update.util.Logger;

public class DownloadService extends Service {
	
	private DownloadTask downloadTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system can pass when it restarts the service, starts no
		// download.
		if (intent != null) {
			String appUrl = intent.getStringExtra("EXTRA_APP_URL");
			String appName = intent.getStringExtra("EXTRA_APP_NAME");
			Logger.log("onStartCommand", appUrl, appName);
			// stopSelf(startId) stops the service only if no later start command has arrived, so
			// overlapping downloads keep it running until the last one ends.
			downloadTask = new DownloadTask(this) {
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					stopSelf(startId);
				}
			};
			downloadTask.execute(appUrl, appName);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
