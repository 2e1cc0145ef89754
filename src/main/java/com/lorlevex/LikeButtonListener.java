/*
 * Click listener for the ad view's like button; it passes that stored button to likeAd, the same
 * as the like area does.
 */
package com.lorlevex;

import android.view.View;
import android.widget.Button;

final class LikeButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;

	LikeButtonListener(LorleVexAdViewActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	public final void onClick(View view) {
		activity.likeAd(button);
	}
}
