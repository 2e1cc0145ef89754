package com.lorlevex.activities;

import android.view.View;
import android.widget.Button;

/**
 * Same as DislikeListener: each click hands both buttons, in constructor order, to the dislike
 * handler.
 */
final class DislikeButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;
	final Button otherButton;

	DislikeButtonListener(LorleVexAdViewActivity loopmeadviewactivity,
			Button button1, Button button2) {
		activity = loopmeadviewactivity;
		button = button1;
		otherButton = button2;
	}

	public final void onClick(View view) {
		LorleVexAdViewActivity.toggleDislike(activity, button, otherButton);
	}
}
