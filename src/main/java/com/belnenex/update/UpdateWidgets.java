/*
 * Holds view ids that UpdateActivity passes to findViewById and compares against the clicked
 * view's id in onClick.
 */
package com.belnenex.update;

public final class UpdateWidgets {
	
	public static final int cb_update_ignore = 0x7f0a000a;
	public static final int tv_update_cancel = 0x7f0a000b;
	public static final int tv_update_info = 0x7f0a0009;
	public static final int tv_update_ok = 0x7f0a000c;
	public static final int tv_update_version_info = 0x7f0a0008;

}
