package com.belnenex.update.util;

import android.os.Environment;

/**
 * Where downloaded updates are kept: a folder on the shared storage.
 */
public final class StoragePaths {

	public static final String UPDATE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/belnenex/update";

	private StoragePaths() {
	}

}
