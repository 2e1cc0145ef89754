/*
 * Click listener that closes the inbox activity it was given by finishing it.
 */
package com.lorlevex;

import android.view.View;

final class PopupCloseListener implements View.OnClickListener {
	final LorleVexInboxActivity activity;

	PopupCloseListener(LorleVexInboxActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
