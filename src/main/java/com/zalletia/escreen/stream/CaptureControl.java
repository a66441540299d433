package com.zalletia.escreen.stream;

/**
 * Takes the commands for the capture, such as those the box sends.
 */
public interface CaptureControl {
	void queueCommand(int command);
}
