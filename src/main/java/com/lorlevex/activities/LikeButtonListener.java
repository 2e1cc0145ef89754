package com.lorlevex.activities;

import android.view.View;
import android.widget.Button;

/**
 * Same as LikeListener: each click hands both buttons, in constructor order, to the like handler.
 */
final class LikeButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;
	final Button otherButton;

	LikeButtonListener(LorleVexAdViewActivity loopmeadviewactivity,
			Button button1, Button button2) {
		activity = loopmeadviewactivity;
		button = button1;
		otherButton = button2;
	}

	public final void onClick(View view) {
		LorleVexAdViewActivity.toggleLike(activity, button, otherButton);
	}
}
