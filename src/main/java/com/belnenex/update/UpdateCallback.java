/*
 * Receives the outcome of an update check, on the checking thread or, when the interval skips the
 * check, on the caller's thread.
 */
package com.belnenex.update;

import com.belnenex.update.info.ServerInfo;

public interface UpdateCallback {
	
	void onError(String errorMsg);
	
	/**
	 * @param hasUpdate
	 *            true:有更新 false:无更新
	 */
	void onCheckResult(boolean hasUpdate, ServerInfo info);
	
}
