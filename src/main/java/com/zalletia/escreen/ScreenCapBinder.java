package com.zalletia.escreen;

/**
 * The capture service's binder.
 */
class ScreenCapBinder extends CaptureBinder {
	final ScreenCapService service;

	ScreenCapBinder(ScreenCapService service) {
		this.service = service;
	}
}
