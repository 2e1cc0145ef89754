/*
 * Click listener that closes the inbox screen by finishing the LorleVexInboxActivity it was given.
 */
package com.lorlevex;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
	final LorleVexInboxActivity activity;

	CloseButtonListener(LorleVexInboxActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
