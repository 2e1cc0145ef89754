/*
 * Click listener for the ad view's share area; it calls shareAd on the activity.
 */
package com.lorlevex;

import android.view.View;

final class ShareAreaListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;

	ShareAreaListener(LorleVexAdViewActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.shareAd();
	}
}
