/*
 * Handles the exit popup's "no" button. It finishes the activity, sends `ON_EXIT_NO_CLICKED`
 * through `LocalBroadcastManager` so only receivers in this process get it, then calls
 * `LorleVexExitPopup.finishPopup()`.
 */
package com.lorlevex.view;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lorlevex.activities.LorleVexExitPopupActivity;
import com.lorlevex.widget.LorleVexExitPopup;

final class ExitNoClickListener implements View.OnClickListener {
	final LorleVexExitPopupActivity activity;
	
	ExitNoClickListener(LorleVexExitPopupActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		activity.finish();
		Intent intent = new Intent();
		intent.setAction ("com.lorlevex.intent.action.ON_EXIT_NO_CLICKED");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		LorleVexExitPopup.finishPopup();
	}
}
