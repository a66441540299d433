/*
 * Holds string ids that UpdateActivity and DownloadTask pass to getString or to setText, for
 * labels, toasts and notification text.
 */
package com.belnenex.update;

public final class UpdateStrings {

	public static final int belnenex_update_cancel = 0x7f080004;
	public static final int belnenex_update_download_failed = 0x7f080007;
	public static final int belnenex_update_download_prepare = 0x7f08000a;
	/**
	 * Formatted with a single argument, a percent string such as "25%".
	 */
	public static final int belnenex_update_download_progress = 0x7f08000b;
	public static final int belnenex_update_download_success = 0x7f080008;
	/**
	 * Also serves as DownloadTask's notification id.
	 */
	public static final int belnenex_update_download_title = 0x7f080009;
	public static final int belnenex_update_ignore = 0x7f080003;
	public static final int belnenex_update_info = 0x7f080002;
	public static final int belnenex_update_install = 0x7f080006;
	public static final int belnenex_update_ok = 0x7f080005;
	public static final int belnenex_update_show_dialog = 0x7f08000c;
	public static final int belnenex_update_title = 0x7f080000;
	public static final int belnenex_update_version_info = 0x7f080001;

}
