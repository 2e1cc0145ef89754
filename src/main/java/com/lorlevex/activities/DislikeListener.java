/*
 * Routes each click to LorleVexAdViewActivity.toggleDislike with the activity and the button pair
 * given to the constructor, whichever view was actually clicked.
 */
package com.lorlevex.activities;

import android.view.View;
import android.widget.Button;

final class DislikeListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;
	final Button otherButton;

	DislikeListener(LorleVexAdViewActivity activity,
			Button button, Button otherButton) {
		this.activity = activity;
		this.button = button;
		this.otherButton = otherButton;
	}

	public final void onClick(View view) {
		LorleVexAdViewActivity.toggleDislike(activity, button, otherButton);
	}
}
