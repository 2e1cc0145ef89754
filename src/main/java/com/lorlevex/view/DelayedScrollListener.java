/*
 * Listener on a text's scroll-in animation: the text becomes visible only when that animation
 * starts. When the animation ends, the text and nextView are handed to the Frame's
 * startScrollAnimation.
 */
package com.lorlevex.view;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows a text as it scrolls in, and once it has come to rest scrolls it out again, so the two
 * texts of the frame alternate.
 */
final class DelayedScrollListener implements Animation.AnimationListener {
	final Frame frame;
	final TextView textView;
	final TextView nextView;

	DelayedScrollListener(Frame frame, TextView textView, TextView nextView) {
		this.frame = frame;
		this.textView = textView;
		this.nextView = nextView;
	}

	public final void onAnimationStart(Animation animation) {
		textView.setVisibility(View.VISIBLE);
	}

	public final void onAnimationEnd(Animation animation) {
		frame.startScrollAnimation(textView, nextView);
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
