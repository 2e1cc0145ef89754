/*
 * Handles the exit popup's "yes" button. It sends `ON_EXIT_YES_CLICKED` locally, creates a
 * `LorleVexPopup` on the activity without keeping the reference, then calls `resetShown()`. Unlike
 * the "no" handler, it does not finish the activity.
 */
package com.lorlevex.view;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lorlevex.activities.LorleVexExitPopupActivity;
import com.lorlevex.widget.LorleVexPopup;

final class ExitYesClickListener implements View.OnClickListener {
	final LorleVexExitPopupActivity activity;
	
	ExitYesClickListener(LorleVexExitPopupActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		Intent intent = new Intent();
		intent.setAction ("com.lorlevex.intent.action.ON_EXIT_YES_CLICKED");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		new LorleVexPopup(activity);
		activity.resetShown();
	}
}
