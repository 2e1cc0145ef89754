/*
 * Both fields are static, read and written from anywhere in the SDK. The click listeners and the
 * ad WebViewClient set the screen state as the user moves between screens or out to other apps.
 */
package com.lorlevex;

/**
 * Process-wide state: whether a new ad load may start, and which SDK screen is showing.
 */
public final class LorleVexState {
	private static EnabledState state = EnabledState.ENABLED;
	private static ScreenState screenState = ScreenState.DEFAULT;

	public static EnabledState getState() {
		return state;
	}

	public static void setState(EnabledState newState) {
		state = newState;
	}

	public static ScreenState getScreenState() {
		return screenState;
	}

	public static void setScreenState(ScreenState newScreenState) {
		screenState = newScreenState;
	}
}
