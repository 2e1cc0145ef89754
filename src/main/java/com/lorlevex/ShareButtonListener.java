/*
 * Click listener for the ad view's share button, doing the same as the share area.
 */
package com.lorlevex;

import android.view.View;

final class ShareButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;

	ShareButtonListener(LorleVexAdViewActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.shareAd();
	}
}
