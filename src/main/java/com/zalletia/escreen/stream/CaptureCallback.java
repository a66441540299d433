package com.zalletia.escreen.stream;

/**
 * Told when the Wi-Fi link to the box is gone.
 */
public interface CaptureCallback {
	void onConnectionLost();
}
