package com.belnenex.businessclient.tvremote;

import com.belnenex.businessclient.ContextApp;

/**
 * Sends the remote's commands on the box link, each in the link's text shape: a first line naming
 * the command, its line, then an empty line (README lists them).
 */
public class RemoteController {
	private final ContextApp contextApp;
	private String touchScale;

	public RemoteController(ContextApp contextApp) {
		this.contextApp = contextApp;
	}

	private boolean send(String command, String line) {
		return contextApp.write(command + "\r\n" + line + "\r\n\r\n");
	}

	/**
	 * 0: the pads move the box's pointer; 1: they touch the box's screen.
	 */
	public void setControlMode(int mode) {
		send("CONTROLMODE", String.valueOf(mode));
	}

	public void sendKeyCode(int keyCode) {
		send("KEYCODE", String.valueOf(keyCode));
	}

	public void setVolume(int level) {
		send("VOLUME", String.valueOf(level));
	}

	/**
	 * Tells the box the pad's size and how far its moves reach; sent again only when it changes.
	 */
	public void setTouchScale(float scaleX, float scaleY, int width, int height) {
		String line = scaleX + " " + scaleY + " " + width + " " + height;
		if (!line.equals(touchScale) && send("TOUCHSCALE", line)) {
			touchScale = line;
		}
	}

	/**
	 * A touch on a pad: the MotionEvent action, then x and y in the pad's pixels.
	 */
	public void sendTouch(int action, float x, float y) {
		send("TOUCH", action + " " + (int) x + " " + (int) y);
	}

	/**
	 * Moves the box's pointer by dx, dy pixels.
	 */
	public void moveMouse(int dx, int dy) {
		send("MOUSEMOVE", dx + " " + dy);
	}

	/**
	 * Types the text into the box's focused field.
	 */
	public void sendText(String text) {
		send("INPUTTEXT", text);
	}

	public void launchApp(String packageName) {
		send("STARTAPPEVNET", packageName);
	}

	public void uninstallApp(String packageName) {
		send("UNINSTALLAPPEVNET", packageName);
	}

	/**
	 * Asks the box for its app list; the answer comes back on the link as one blob.
	 */
	public boolean requestApps() {
		return send("GETAPPINFOSEVNET", "1");
	}
}
