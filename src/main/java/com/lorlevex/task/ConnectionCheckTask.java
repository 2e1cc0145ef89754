/*
 * Fetches campaign stats for an app key in the background until a result's width is not -1 or the
 * task is cancelled, passing each result to a LorleVexButton view. When polling ends, the view is
 * shown again, a LorleVexButton is unhidden and the state is set to ENABLED.
 */
package com.lorlevex.task;

import android.os.AsyncTask;
import android.view.View;

import com.lorlevex.LorleVexState;
import com.lorlevex.EnabledState;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.Size;
import com.lorlevex.widget.LorleVexButton;

public final class ConnectionCheckTask extends AsyncTask {
	private String appKey;
	private View view;
	
	public ConnectionCheckTask(String appKey, View view) {
		super();
		this.view = view;
		this.appKey = appKey;
	}

	// Polls the campaign stats once a minute until they are available
	private Void checkConnection() {
		Size campInfo = null;
		int width = -1;

		while (width == -1 && !isCancelled()) {
			if (appKey != null && !isCancelled()) {
				campInfo = CommonUtils.fetchCampaignStats(appKey);
				if (view != null && view instanceof LorleVexButton) {
					((LorleVexButton) view).setCampInfo(campInfo);
				}
				if (campInfo != null) {
					width = campInfo.getWidth();
				}
			}
			try {
				// The sleep follows every attempt, including the one that succeeds, so the view
				// reappears about a minute after the stats arrive. An interrupt is printed, and
				// the loop condition then rechecks isCancelled.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	protected final Object doInBackground(Object args[]) {
		return checkConnection();
	}

	protected final void onPostExecute(Object obj) {
		super.onPostExecute((Void) obj);
		if (view != null) {
			LorleVexState.setState(EnabledState.ENABLED);
			view.setVisibility(View.VISIBLE);
			if (view instanceof LorleVexButton) {
				((LorleVexButton) view).setHidden(false);
			}
		}
	}

	protected final void onPreExecute() {
		LorleVexState.setState(EnabledState.ENABLED);
	}
}
