package com.belnenex.update.info;

import android.text.TextUtils;

import com.belnenex.update.util.StoragePaths;

import java.io.File;
import java.io.Serializable;

/**
 * The version the update server offers, as its answer names it; handed to UpdateActivity in the
 * intent.
 */
public class ServerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appKey;
	private String packageName;
	private int versionCode;
	private String versionName;
	private String updateInfo;
	private boolean forceUpdate;
	private String appUrl;
	private String appSize;
	private String updateTime;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/** Where this version's package is kept once downloaded, one file per package and version. */
	public String getApkFileName() {
		return new File(StoragePaths.UPDATE_DIR, packageName + "_" + versionCode + ".apk").getAbsolutePath();
	}

	/** Whether the answer names all that the update screen shows and the download needs. */
	public boolean isComplete() {
		return versionCode > 0 && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(versionName)
				&& !TextUtils.isEmpty(appUrl);
	}

}
