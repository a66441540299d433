/*
 * Checks a server for a newer app version and offers it to the user. A check runs at most once per
 * interval, whose start time is stored in default SharedPreferences and shared by every checker.
 * Device and app details are collected into a ClientInfo, and CheckRunnable posts them on a new
 * thread to postRequest. postRequest sends them as a UTF-8 form, parses the JSON reply into a
 * ServerInfo, and reports to the optional UpdateCallback. When the version is not ignored and the
 * info is complete, it starts UpdateActivity. Versions the user declines are remembered under
 * per-version preference keys.
 */
package com.belnenex.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnenex.update.info.ClientInfo;
import com.belnenex.update.info.ServerInfo;
import com.belnenex.update.util.AppUtils;
import com.belnenex.update.util.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UpdateChecker {

	/**
	 * Used by the static checkUpdate entry points, which also take the package name from the
	 * context.
	 */
	private static final String DEFAULT_URL = "http://update.example:8001/app/help/upload/AppUpdate.php";

	/**
	 * 72 * 60 * 60 * 1000 = 259,200,000 ms, which is three days and fits in int before widening.
	 */
	private static final long CHECK_INTERVAL = 72 * 60 * 60 * 1000;

	/**
	 * Gates only the launch of UpdateActivity; callbacks still fire when it is false.
	 */
	private static boolean checkEnabled = true;

	private final Context context;
	private final String url;
	private final String packageName;

	/**
	 * A checker that asks the server at url about the app that the server knows as packageName.
	 */
	public UpdateChecker(Context context, String url, String packageName) {
		this.context = context;
		this.url = url;
		this.packageName = packageName;
	}

	public void check() {
		check(null);
	}

	/**
	 * Uses this checker's URL and package name with the default three-day interval; the callback
	 * may be null.
	 */
	public void check(UpdateCallback callback) {
		checkUpdateWithInterval(context, url, packageName, callback, CHECK_INTERVAL);
	}

	protected static void ignoreVersion(Context context, int versionCode) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mSp.edit();
		// For version code 42 the key is "SP_KEY_IGNORE_UPDATE_42"; isVersionIgnored builds the
		// same key.
		edit.putBoolean(String.format("SP_KEY_IGNORE_UPDATE_%d", versionCode), true);
		edit.commit();
	}

	public static void checkUpdate(Context context, UpdateCallback callback) {
		checkUpdateWithInterval(context, callback, CHECK_INTERVAL);
	}

	public static void checkUpdateWithInterval(Context context, UpdateCallback callback, long checkTime) {
		checkUpdateWithInterval(context, DEFAULT_URL, context.getPackageName(), callback, checkTime);
	}

	private static void checkUpdateWithInterval(Context context, String url, String packageName,
			UpdateCallback callback, long checkTime) {
		// A skipped check reports through onError synchronously, before any thread is started.
		if (!shouldCheck(context, checkTime)) {
			Logger.log("checkTime", checkTime);
			if (callback != null) {
				callback.onError("Not need to check update!");
			}
			return;
		}
		// The time is stored before the request is sent, so a failed request still counts as a
		// check and waits out the interval.
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mSp.edit();
		edit.putLong("SP_KEY_LAST_CHECK_TIME", System.currentTimeMillis());
		edit.commit();
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.setModel(AppUtils.getDeviceModel());
		clientInfo.setPlatform(AppUtils.getHardware());
		clientInfo.setFingerPrint(AppUtils.getFingerprint());
		clientInfo.setAppKey(AppUtils.getMetaDataString(context, "BELNENEX_UPDATE_APP_KEY"));
		// The package name sent may be the one passed to the constructor, while version code and
		// name always come from the running app's own package.
		clientInfo.setPackageName(packageName);
		clientInfo.setVersionCode(AppUtils.getVersionCode(context, context.getPackageName()));
		clientInfo.setVersionName(AppUtils.getVersionName(context, context.getPackageName()));
		clientInfo.setLanguage(AppUtils.getLanguage(context));
		clientInfo.setCountry(AppUtils.getCountry(context));
		Logger.log("getUpdateInfo", clientInfo);
		// The blocking HTTP call runs on its own thread; callbacks and the activity start happen
		// there.
		new Thread(new CheckRunnable(context, url, clientInfo, callback)).start();
	}

	/**
	 * A missing entry reads as 0, so the first check always passes. The comparison is strict: with
	 * a 1000 ms interval, exactly 1000 ms since the last check still skips.
	 */
	private static boolean shouldCheck(Context context, long checkTime) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		long lastTime = mSp.getLong("SP_KEY_LAST_CHECK_TIME", 0);
		return System.currentTimeMillis() - lastTime > checkTime;
	}

	/**
	 * Sends the client fields as a form POST. A non-200 status reports the status code, a JSON
	 * status of "ERROR" reports error_msg, and any status other than "OK" reports the status
	 * itself. If need_update is false, the callback gets false and null. Otherwise a ServerInfo is
	 * built and either offered or reported as ignored.
	 */
	static void postRequest(Context context, String url, ClientInfo clientInfo, UpdateCallback callback) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("name_model", clientInfo.getModel()));
		nameValuePairs.add(new BasicNameValuePair("name_platform", clientInfo.getPlatform()));
		nameValuePairs.add(new BasicNameValuePair("name_finger_print", clientInfo.getFingerPrint()));
		nameValuePairs.add(new BasicNameValuePair("name_app_key", clientInfo.getAppKey()));
		nameValuePairs.add(new BasicNameValuePair("name_package_name", clientInfo.getPackageName()));
		nameValuePairs.add(new BasicNameValuePair("name_version_code", String.valueOf(clientInfo.getVersionCode())));
		nameValuePairs.add(new BasicNameValuePair("name_version_name", clientInfo.getVersionName()));
		nameValuePairs.add(new BasicNameValuePair("name_language", clientInfo.getLanguage()));
		nameValuePairs.add(new BasicNameValuePair("name_country", clientInfo.getCountry()));
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(postRequest);
			final int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				Logger.logError("postRequest", response.getStatusLine());
				if (callback != null) {
					callback.onError(String.valueOf(status));
				}
				return;
			}
			String result = EntityUtils.toString(response.getEntity());
			Logger.log("postRequest", result);
			// Gson parses into a raw Map, so fields come back as String, Boolean or Double. This
			// is why version_code is read as a string and parsed.
			Map<?, ?> json = new Gson().fromJson(result, Map.class);
			String resultStatus = (String) json.get("status");
			Logger.log("fromJson", json);
			if ("ERROR".equals(resultStatus)) {
				if (callback != null) {
					Object error = json.get("error_msg");
					callback.onError(error.toString());
				}
				return;
			} else if (!"OK".equals(resultStatus)) {
				if (callback != null) {
					callback.onError(String.valueOf(resultStatus));
				}
				return;
			}
			// A missing or non-boolean need_update throws, and the catch below reports the
			// exception class name.
			boolean needUpdate = (Boolean) json.get("need_update");
			if (!needUpdate) {
				if (callback != null) {
					callback.onCheckResult(false, null);
				}
				return;
			}
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setAppKey((String) json.get("app_key"));
			serverInfo.setPackageName((String) json.get("package_name"));
			int versionCode = Integer.parseInt((String) json.get("version_code"));
			serverInfo.setVersionCode(versionCode);
			serverInfo.setVersionName((String) json.get("version_name"));
			serverInfo.setUpdateInfo((String) json.get("update_info"));
			serverInfo.setForceUpdate((Boolean) json.get("force_update"));
			serverInfo.setAppUrl((String) json.get("app_url"));
			serverInfo.setAppSize((String) json.get("app_size"));
			serverInfo.setUpdateTime((String) json.get("update_time"));
			if (!isVersionIgnored(context, versionCode)) {
				if (callback != null) {
					callback.onCheckResult(true, serverInfo);
				}
				// Completeness is checked only for launching UpdateActivity; the callback already
				// received the info.
				boolean completed = serverInfo.isComplete();
				if (checkEnabled && completed) {
					Intent intent = new Intent(context, UpdateActivity.class);
					// NEW_TASK is required because this runs on a worker thread with a possibly
					// non-Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXTRA_SERVER_INFO", serverInfo);
					context.startActivity(intent);
				}
			} else {
				if (callback != null) {
					// An ignored version is reported as no update, but the parsed info is still
					// passed.
					callback.onCheckResult(false, serverInfo);
				}
				Logger.log("忽略该版本：" + versionCode);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			Logger.logError("postRequest", e);
			if (callback != null) {
				callback.onError(e.getClass().getName());
			}
		} finally {
			// Runs on every path, including the early returns, so the client's connections are
			// always released.
			ClientConnectionManager connectionManager = httpClient.getConnectionManager();
			if (connectionManager != null) {
				connectionManager.shutdown();
			}
		}
	}

	private static boolean isVersionIgnored(Context context, int versionCode) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		return mSp.getBoolean(String.format("SP_KEY_IGNORE_UPDATE_%d", versionCode), false);
	}
	
}
