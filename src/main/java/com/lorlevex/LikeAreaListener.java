/*
 * Click listener for the ad view's like area; it passes the stored like button, not the clicked
 * view, to likeAd.
 */
package com.lorlevex;

import android.view.View;
import android.widget.Button;

final class LikeAreaListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final Button button;

	LikeAreaListener(LorleVexAdViewActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	public final void onClick(View view) {
		activity.likeAd(button);
	}
}
