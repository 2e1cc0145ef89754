/*
 * Click listener that goes from the ad view back to the inbox, recording INBOX in LorleVexState
 * before the ad view finishes.
 */
package com.lorlevex;

import android.view.View;

final class InboxButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;

	InboxButtonListener(LorleVexAdViewActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		LorleVexState.setScreenState(ScreenState.INBOX);
		activity.finish();
	}
}
