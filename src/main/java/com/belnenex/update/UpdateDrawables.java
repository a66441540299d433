/*
 * Holds drawable ids; DownloadTask uses ic_belnenex_update as the small icon of its download
 * notification.
 */
package com.belnenex.update;

public final class UpdateDrawables {

	public static final int ic_belnenex_update = 0x7f02009b;
	public static final int belnenex_update_bg_content = 0x7f020081;
	public static final int belnenex_update_bg_content_normal = 0x7f020082;
	public static final int belnenex_update_bg_content_pressed = 0x7f020083;

}
