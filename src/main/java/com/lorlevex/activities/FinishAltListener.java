package com.lorlevex.activities;

import android.view.View;

final class FinishAltListener implements View.OnClickListener {
	final LorleVexInboxActivity activity;

	FinishAltListener(LorleVexInboxActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any click closes the inbox activity without changing LorleVexState.
	 */
	public final void onClick(View view) {
		activity.finish();
	}
}
