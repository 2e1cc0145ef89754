package com.lorlevex.activities;

import android.view.View;

import com.lorlevex.LorleVexState;
import com.lorlevex.ScreenState;

final class ScreenCloseListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;

	ScreenCloseListener(LorleVexAdViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * The state is set to INBOX before finishing, so readers of LorleVexState see it once this
	 * screen closes.
	 */
	public final void onClick(View view) {
		LorleVexState.setScreenState(ScreenState.INBOX);
		activity.finish();
	}
}
