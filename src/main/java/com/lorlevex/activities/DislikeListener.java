package com.lorlevex.activities;

import android.view.View;
import android.widget.Button;

/**
 * Each click passes both buttons, in constructor order, to the activity's dislike handler.
 */
final class DislikeListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;
	final Button otherButton;

	DislikeListener(LorleVexAdViewActivity loopmeadviewactivity,
			Button button1, Button button2) {
		activity = loopmeadviewactivity;
		button = button1;
		otherButton = button2;
	}

	public final void onClick(View view) {
		LorleVexAdViewActivity.toggleDislike(activity, button, otherButton);
	}
}
