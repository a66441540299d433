package com.zalletia.escreen.util;

import standin.PhoneRoot;

/**
 * Whether the phone gives root, which the screen capture needs.
 */
public final class RootUtil {

	private RootUtil() {
	}

	public static boolean isRooted() {
		return PhoneRoot.hasRoot();
	}
}
