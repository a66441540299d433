package com.belnenex.businessclient.tvremote.widget;

/**
 * A control that stands for one Android key code.
 */
public interface KeyCodeWidget {
	int getKeyCode();
}
