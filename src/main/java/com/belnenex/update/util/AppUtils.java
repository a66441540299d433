package com.belnenex.update.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.belnenex.businessclient.MimeTypeUtil;

import java.io.File;

/**
 * What the update code asks of the phone and the app: device, version, meta-data, toasts, files.
 */
public final class AppUtils {

	private AppUtils() {
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getHardware() {
		return Build.HARDWARE;
	}

	public static String getFingerprint() {
		return Build.FINGERPRINT;
	}

	/** A string meta-data value of the application in the manifest, or null. */
	public static String getMetaDataString(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The installed version code of the package, 0 when it is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? "" : info.versionName;
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Renames the file within its folder to the last part of name; the file as it is afterwards. */
	public static File renameFile(File file, String name) {
		File target = new File(file.getParentFile(), new File(name).getName());
		if (target.exists()) {
			target.delete();
		}
		return file.renameTo(target) ? target : file;
	}

	public static String getMimeType(File file) {
		return MimeTypeUtil.getMimeType(file.getPath());
	}

}
