/*
 * Delegates every click to the activity's static toggleLike, handing it the activity, the pressed
 * button and its counterpart, all fixed at construction.
 */
package com.lorlevex.activities;

import android.view.View;
import android.widget.Button;

final class LikeButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;
	final Button otherButton;

	LikeButtonListener(LorleVexAdViewActivity activity,
			Button button, Button otherButton) {
		this.activity = activity;
		this.button = button;
		this.otherButton = otherButton;
	}

	public final void onClick(View view) {
		LorleVexAdViewActivity.toggleLike(activity, button, otherButton);
	}
}
