/*
 * Each constant gives its from and to offsets along X and Y. IN constants start 100 px away on
 * their edge and end at 0, and OUT constants do the reverse; all of them last 500 ms.
 */
package com.lorlevex.animation;

/**
 * Pixel deltas of the TranslateAnimation that slides a tab in from its own edge, or back out.
 */
public enum SlideAnimation {

	SLIDE_RIGHT_IN(100, 0, 0, 0), SLIDE_RIGHT_OUT(0, 100, 0, 0),
	SLIDE_LEFT_IN(-100, 0, 0, 0), SLIDE_LEFT_OUT(0, -100, 0, 0),
	/**
	 * Negative Y is upward, so TOP_IN starts 100 px above the tab's place and moves down into it.
	 */
	SLIDE_TOP_IN(0, 0, -100, 0), SLIDE_TOP_OUT(0, 0, 0, -100),
	SLIDE_BOTTOM_IN(0, 0, 100, 0), SLIDE_BOTTOM_OUT(0, 0, 0, 100);

	private float fromX;
	private float toX;
	private float fromY;
	private float toY;

	SlideAnimation(float fromX, float toX, float fromY, float toY) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
	}

	public final float getFromX() {
		return fromX;
	}

	public final float getToX() {
		return toX;
	}

	public final float getFromY() {
		return fromY;
	}

	public final float getToY() {
		return toY;
	}

	public final long getDuration() {
		return 500L;
	}
}
