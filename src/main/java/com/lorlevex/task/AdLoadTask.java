/*
 * Runs CampaignTask's stats fetch and acts on the returned width on the UI thread. A positive
 * width sends a local button-clicked broadcast and opens the inbox activity with the app key,
 * colour, test flag, tab type, offsets and rotation. Any other width sets the state to ENABLED and
 * hides a LorleVexButton while a fresh ConnectionCheckTask polls for stats. create keeps at most
 * one unfinished task.
 */
package com.lorlevex.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.lorlevex.LorleVexState;
import com.lorlevex.EnabledState;
import com.lorlevex.activities.LorleVexInboxActivity;
import com.lorlevex.model.TabPosition;
import com.lorlevex.view.ButtonChild;
import com.lorlevex.widget.LorleVexButton;

public final class AdLoadTask extends CampaignTask {
	private static AdLoadTask instance;
	private TabPosition type;
	private int rotation;
	private int leftRight;
	private int topBottom;

	private AdLoadTask(Context context, View view, boolean test, String color, TabPosition type, int rotation) {
		super(context, view, test);
		headerColor = color;
		this.type = type;
		this.rotation = rotation;
	}
	
	// Singleton to avoid multiple instance
	public static AdLoadTask create(Context context, View view, boolean test, String color, 
			TabPosition type, int rotation) {
		// A PENDING or RUNNING instance is returned unchanged, and the new arguments are ignored;
		// executing that instance again would make AsyncTask throw.
		if (instance == null) {
			instance = new AdLoadTask(context, view, test, color, type, rotation);
		} else if (instance.getStatus().equals(Status.FINISHED)) {
			instance = new AdLoadTask(context, view, test, color, type, rotation);
		}
		return instance;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Integer width = (Integer) obj;
		if (!isCancelled()) {
			// Both a width of 0 and the -1 failure result from CampaignTask take the else branch.
			if (width > 0) {
				try {
					Intent intent = new Intent();
					intent.setAction("com.lorlevex.intent.action.BUTTON_CLICKED");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					Intent inbox = new Intent(context, LorleVexInboxActivity.class);
					inbox.putExtra("app_key", appKey);
					inbox.putExtra("header_color", headerColor);
					inbox.putExtra("test", test);
					inbox.putExtra("type", type);
					inbox.putExtra("left_right", leftRight);
					inbox.putExtra("top_bottom", topBottom);
					inbox.putExtra("rotation", rotation);
					inbox.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(inbox);
				} catch (Exception e) {
					Log.w("com.lorlevex", e.toString());
				}
			} else {
					LorleVexState.setState(EnabledState.ENABLED);
					if (view != null && view instanceof LorleVexButton) {
						LorleVexButton button = (LorleVexButton)view;
						view.setVisibility(View.GONE);
						button.setHidden(true);
						// The earlier checker is cancelled first, so only the new one keeps
						// polling for this button.
						ConnectionCheckTask oldChecker = button.getConnectionChecker();
						if (oldChecker != null) {
							oldChecker.cancel(true);
						}
						ConnectionCheckTask checker = new ConnectionCheckTask(appKey, view);
						button.setConnectionChecker(checker);
					    if(!checker.getStatus().equals(AsyncTask.Status.RUNNING)){
					    	button.getConnectionChecker().execute();
					    }
					}
			}
		} else {
			// A cancelled task sets the state back to ENABLED and hides a ButtonChild view.
			LorleVexState.setState(EnabledState.ENABLED);
			if (view != null && view instanceof ButtonChild) {
				view.setVisibility(View.GONE);
			}
		}
	}
}
