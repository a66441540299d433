/*
 * Holds layout ids; UpdateActivity inflates activity_belnenex_update through getLayoutId.
 */
package com.belnenex.update;

public final class UpdateLayouts {

	public static final int activity_belnenex_test = 0x7f030001;
	public static final int activity_belnenex_update = 0x7f030002;

}
