/*
 * Click listener that finishes the inbox, the same action the close button listener takes.
 */
package com.lorlevex;

import android.view.View;

final class ExitButtonListener implements View.OnClickListener {
	final LorleVexInboxActivity activity;

	ExitButtonListener(LorleVexInboxActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
