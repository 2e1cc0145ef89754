/*
 * A `WebViewClient` that drives the progress bar, records the `LorleVex` preload outcome and
 * routes link taps. The flags `receivedError` and `skipNextLoad` carry state between callbacks.
 * `onPageStarted` clears `skipNextLoad`, and `onReceivedError` sets `receivedError`. The next
 * `onPageFinished` turns `receivedError` into `skipNextLoad`, so the finish that follows an error
 * never records a successful preload. Link taps send a local `BANNER_CLICKED` broadcast. Two fixed
 * URLs are then opened with `ACTION_VIEW`, and every other URL goes to `AdViewLaunchTask` along
 * with the app key and extra parameter.
 */
package com.lorlevex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorlevex.LorleVex;
import com.lorlevex.model.TabPosition;
import com.lorlevex.task.AdViewLaunchTask;

public final class LorleVexWebViewClient extends WebViewClient {
	private Context context;
	private ProgressBar progressBar;
	private TabPosition displayMode;
	private String extraParam;
	private int adWidth;
	private int adHeight;
	private String appKey;
	private boolean receivedError = false;
	private boolean skipNextLoad = false;
	
	public LorleVexWebViewClient(final Context context, ProgressBar progressBar, String appKey, String extraParam, TabPosition displayMode) {
		this.context = context;
		this.appKey = appKey;
		this.extraParam = extraParam;
		this.displayMode = displayMode;
		this.progressBar = progressBar;
		// The progress bar is shown as soon as the client is built, before any page starts.
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public final void setDisplayMode(TabPosition adType) {
		displayMode = adType;
	}
	
	public final void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}
	
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	public final void onPageFinished(WebView view, String url) {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// The view is made visible on every finish, including one that follows an error.
		view.setVisibility(View.VISIBLE);
		super.onPageFinished(view, url);
		// a page finished after an error is not counted as a successful preload
		if(receivedError) {
			receivedError = false;
			skipNextLoad = true;
		} else {
			// `skipNextLoad` is true only while the failed load is still the current one; the next
			// `onPageStarted` resets it.
			if(!skipNextLoad) {
				LorleVex lorleVex = LorleVex.getInstance(context);
				// Success is recorded only while preloading and still waiting for network.
				// `onReceivedError` clears the waiting flag, so an error also stops this branch.
				if(lorleVex.isPreloading() && lorleVex.isWaitingForNetwork()) {
					lorleVex.setPreloadStatus(2);
					lorleVex.setLastPreloadTime(System.currentTimeMillis());
					lorleVex.sendPreloadStateBroadcast();
				}
			}
		}
	}
	
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		skipNextLoad = false;
		if(progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Any load error marks the preload state, stops waiting for network and registers the
	 * connectivity receiver. Only a failed host lookup, as offline, shows a toast.
	 */
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		receivedError = true;
		final LorleVex lorleVex = LorleVex.getInstance(context);
		// The connectivity receiver is registered on every error, whatever the error code.
		lorleVex.getConnectivityReceiver().register();
		lorleVex.setPreloadStatus(3);
		lorleVex.sendPreloadStateBroadcast();
		lorleVex.setWaitingForNetwork(false);
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if(errorCode == ERROR_HOST_LOOKUP) {
			Toast.makeText(context.getApplicationContext(), "Not connected to the internet", Toast.LENGTH_LONG).show();
		}
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the `WebView` the URL was handled here, so it does not navigate in
		// place. A null URL returns false and lets the `WebView` load normally.
		boolean rv = true;
		if (url != null) {
			final Intent intent = new Intent();
			intent.setAction ("com.lorlevex.intent.action.BANNER_CLICKED");
			// The click broadcast goes out for every non-null URL, before routing.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			if(url.equals("http://www.sdkvendor.example/") || url.equals("http://www.sdkvendor.example/privacy/")) {
				Intent internalIntent = new Intent(Intent.ACTION_VIEW);
				internalIntent.setData(Uri.parse(url));
				context.startActivity(internalIntent);
			} else {
				// The task receives the URL, app key and extra parameter as its arguments; the
				// display mode and ad size go to its constructor.
				new AdViewLaunchTask(context, displayMode, adWidth, adHeight).execute(new String[] {url, appKey, extraParam});
			}
		} else {
			rv = false;
		}
		return rv;
	}
}
