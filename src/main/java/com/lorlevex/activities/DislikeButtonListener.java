/*
 * Forwards every click to the activity's static toggleDislike, passing the activity and the two
 * buttons fixed at construction; the clicked view itself plays no part.
 */
package com.lorlevex.activities;

import android.view.View;
import android.widget.Button;

final class DislikeButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;
	final Button otherButton;

	DislikeButtonListener(LorleVexAdViewActivity activity,
			Button button, Button otherButton) {
		this.activity = activity;
		this.button = button;
		this.otherButton = otherButton;
	}

	public final void onClick(View view) {
		LorleVexAdViewActivity.toggleDislike(activity, button, otherButton);
	}
}
