/*
 * Base for tasks that fetch campaign stats for an app key. onPreExecute cancels the task when
 * offline. doInBackground fetches a Size through CommonUtils and returns its width. Subclasses
 * read that width and campInfo in onPostExecute. Failure, cancellation or a null argument array
 * yields -1, and test mode yields 1 without any network call.
 */
package com.lorlevex.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.lorlevex.LorleVexState;
import com.lorlevex.EnabledState;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.Size;
import com.lorlevex.view.ButtonChild;
import com.lorlevex.widget.LorleVexButton;

public abstract class CampaignTask extends AsyncTask {
	protected String appKey;
	protected String headerColor;
	protected View view;
	protected boolean test;
	protected Context context;
	protected Size campInfo;
	
	public CampaignTask(Context context, View view, boolean test) {
		this.context = context;
		this.test = test;
		this.view = view;
	}

	@Override
	protected Object doInBackground(Object args[]) {
		int result = -1;
		String params[] = (String[]) args;
		
		if (params != null) {
			appKey = params[0];
			// The header colour is optional; a one-element array keeps whatever the subclass
			// constructor set, as AdLoadTask does.
			if(params.length > 1) {
				headerColor = params[1];
			}
			
			if (!isCancelled()) {
				if (test) {
					result = 1;
				} else if (context != null) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// While Wi-Fi or mobile is still CONNECTING, the fetch is skipped and -1 is
					// returned instead of waiting.
					if (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && 
							connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().equals(NetworkInfo.State.CONNECTING)
						|| connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && 
							connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState().equals(NetworkInfo.State.CONNECTING)) {
						result = -1;
					} else {
						// The fetched info is handed to a LorleVexButton view even when it is
						// null.
						campInfo = CommonUtils.fetchCampaignStats(appKey);
						if (view != null && view instanceof LorleVexButton) {
							((LorleVexButton) view).setCampInfo(campInfo);
						}
						
						if (campInfo != null) {
							result = campInfo.getWidth();
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		if (!CommonUtils.isNetworkAvailable(context)) {
			Log.w("com.lorlevex", "Not connected to the internet");
		
			// Only a ButtonChild view is hidden and re-enabled here; other views are left to the
			// subclass's cancelled handling.
			if (view != null && view instanceof ButtonChild) {
				view.setVisibility(View.GONE);
				LorleVexState.setState(EnabledState.ENABLED);
			}
			cancel(true);
		}
	}

}
