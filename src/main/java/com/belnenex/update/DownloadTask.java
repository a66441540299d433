/*
 * Downloads a file with an HTTP GET on a background thread into a temporary file in
 * StoragePaths.UPDATE_DIR, and shows its progress in a system notification. The task takes two
 * params: the URL and the final file name. onPreExecute prepares the notification builder on the
 * UI thread before doInBackground runs. The byte counts published from the download loop reach
 * onProgressUpdate on the UI thread. On success, onPostExecute renames the temp file, shows a
 * toast and opens the file with an ACTION_VIEW intent; on failure it shows a toast and deletes the
 * temp file.
 */
package com.belnenex.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.belnenex.update.util.AppUtils;
import com.belnenex.update.util.Logger;
import com.belnenex.update.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @description 利用AsyncTask下载文件
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	private File apkFile;
	private String fileName;

	/**
	 * The download title string id doubles as the notification id, so notify and cancel address
	 * the same notification.
	 */
	private int notificationId = UpdateStrings.belnenex_update_download_title;

	private Context context;

	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder;

	public DownloadTask(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String getString(int resId) {
		return context.getString(resId);
	}

	private String getFormattedString(int resId, Object... formatArgs) {
		return context.getString(resId, formatArgs);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Both the URL and the target file name are required.
		if (params.length < 2) {
			return false;
		}
		File dir = new File(StoragePaths.UPDATE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		fileName = params[1];
		// The name is a timestamp (month, day, hour, minute, second, millisecond) plus "_tmp.apk",
		// so repeated downloads rarely collide; a leftover file with the same name is deleted
		// first.
		String name = Logger.formatTime("MMddHHmmssSSS") + "_tmp.apk";
		apkFile = new File(dir, name);
		if (apkFile.exists()) {
			apkFile.delete();
		}
		InputStream is = null;
		FileOutputStream fos = null;
		boolean success = false;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(params[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// 20 * 60 * 1000 = 1,200,000 ms, which is a 20-minute connect timeout.
			connection.setConnectTimeout(20 * 60 * 1000);
			// Any status other than 200 skips the body and leaves success false.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int length = connection.getContentLength();
				// The first report, with 0 bytes, carries the total length so the notification can
				// size its progress bar.
				publishProgress(0, length);
				is = connection.getInputStream();
				fos = new FileOutputStream(apkFile);
				int len;
				// The body is copied in 1024-byte chunks, and the running total is published after
				// each chunk.
				byte[] buffer = new byte[1024];
				int sum = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					sum += len;
					publishProgress(sum, length);
				}
				success = true;
			}
		} catch (IOException e) {
			Logger.logException("doInBackground", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// a stream that cannot be closed counts as a failed download
				success = false;
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return success;
	}

	@Override
	protected void onPreExecute() {
		notificationBuilder = new Notification.Builder(
				context);
		notificationBuilder.setContentTitle(getString(UpdateStrings.belnenex_update_download_title));
		notificationBuilder.setContentText(getString(UpdateStrings.belnenex_update_download_prepare));
		notificationBuilder.setSmallIcon(UpdateDrawables.ic_belnenex_update);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		long currentTime = System.currentTimeMillis();
		// lastUpdateTime starts at 0, so the first report always shows. After that the
		// notification is rebuilt at most once per second, however many chunks arrive.
		if (currentTime - lastUpdateTime >= 1000) {
			lastUpdateTime = currentTime;
			// The multiplication is done in long, so large byte counts do not overflow before the
			// division. For example, 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25%".
			notificationBuilder.setContentText(getFormattedString(UpdateStrings.belnenex_update_download_progress, (values[0] * 100L
					/ values[1] + "%")));
			notificationBuilder.setProgress(values[1], values[0], false);
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}

	private long lastUpdateTime;

	@Override
	protected void onPostExecute(Boolean result) {
		// The progress notification is removed whatever the result.
		notificationManager.cancel(notificationId);
		Logger.log("onPostExecute", "result", result);
		if (result) {
			AppUtils.showToast(context, UpdateStrings.belnenex_update_download_success);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Logger.log("beforeRename", apkFile.getName(), apkFile.getAbsolutePath());
			// The download is renamed to the requested file name, and the returned File is used
			// from then on.
			apkFile = AppUtils.renameFile(apkFile, fileName);
			Logger.log("afterRename", apkFile.getName(), apkFile.getAbsolutePath());
			intent.setDataAndType(Uri.fromFile(apkFile), AppUtils.getMimeType(apkFile));
			// NEW_TASK is required because the context may be a Service, not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			AppUtils.showToast(context, UpdateStrings.belnenex_update_download_failed);
			if (apkFile.exists()) {
				apkFile.delete();
			}
		}
	}

}
