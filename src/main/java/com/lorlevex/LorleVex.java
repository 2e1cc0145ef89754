/*
 * Keeps one process-wide SDK object that holds the app's inbox settings in Preferences and drives
 * a background preload of the inbox into a shared WebView. getInstance creates the object on first
 * use and, on every call, rewrites the ApiConstants hosts from the stored server id. preloadInbox
 * and preloadInboxWifiOnly build the WebView once, then either start a PreloadTask or, when the
 * required network is absent, register the connectivity receiver and broadcast the waiting state.
 * The inbox activity later reads the WebView, progress bar and flags set here, and callers move
 * the state forward through the public setters.
 */
package com.lorlevex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorlevex.task.AppInstallReporter;
import com.lorlevex.task.PreloadTask;
import com.lorlevex.util.AndroidIdProvider;
import com.lorlevex.model.TabPosition;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.ConnectivityReceiver;
import com.lorlevex.util.Preferences;
import com.lorlevex.util.TimeTracker;
import com.lorlevex.view.AppsOffersLayout;
import com.lorlevex.view.LorleVexWebViewClient;

public class LorleVex {

	/**
	 * Created by the first getInstance call and never replaced.
	 */
	private static LorleVex instance = null;

	// context
	private Context context;
	
	// last preload time
	private long lastPreloadTime = 0;

	// preload state
	private boolean preloading = false;
	
	// preload wifi only state
	private boolean wifiOnly = false;
	
	// connectivity change receiver
	private ConnectivityReceiver connectivityReceiver;
	
	// waiting for network state
	private boolean waitingForNetwork = false;
	// preload status
	private int preloadStatus = 0;
	
	// inbox preferences
	private Preferences preferences;

	// inbox layout dialog padding
	private int paddingLeft = 10;
	private int paddingTop = 10;
	private int paddingRight = 10;
	private int paddingBottom = 10;
	
	private WebView webView;
	
	private ProgressBar progressBar;
	private LorleVexWebViewClient webViewClient;
	
	/**
	 * Return the LorleVex SDK instance
	 * @param context the context, non-null valid
	 * @return the instance
	 */
	public static LorleVex getInstance(Context context) {
		
		// Lazy creation; the context from this first call is the one the instance keeps, and
		// contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new LorleVex(context);
		}

		// Runs on every call, not just at creation, so a server id written to preferences takes
		// effect at the next getInstance. Id 0 and id 1 each pick their own pair of hosts; any
		// other value falls to the last pair.
		String mobileApi = null;
		String dashboardApi = null;
		
		// set mobile api domain
		if (instance.preferences.getServerId() == 0) {
			mobileApi = "https://mobile.staging.inbox.example/";
			dashboardApi = "https://dashboard.staging.inbox.example/";
		} else if (instance.preferences.getServerId() == 1) {
			mobileApi = "https://mobile.dev.inbox.example/";
			dashboardApi = "https://dashboard.dev.inbox.example/";
		} else {
			mobileApi = "https://mobile.inbox.example/";
			dashboardApi = "https://dashboard.inbox.example/";
		}
		
		ApiConstants.mobileUrl = mobileApi;
		ApiConstants.dashboardUrl = dashboardApi;
		// The inbox template leaves two %s slots for String.format, filled by callers; hitsUrl is
		// the dashboard host plus a fixed path.
		ApiConstants.inboxUrl = ApiConstants.mobileUrl + "?app_key=%s%s#inbox";
		ApiConstants.hitsUrl = ApiConstants.dashboardUrl + "hits";
		
		return instance;
	}
	
	/**
	 * Builds the WebView, its progress bar and the client only once; the app key and header color
	 * read on that first call are what the client is constructed with, and later calls leave it as
	 * it is.
	 */
	private void initWebView() {

		if(webView == null) {
			webView = new WebView(context);
			progressBar = new ProgressBar(context);
			AppsOffersLayout.configureWebView(webView, progressBar);
			webViewClient = new LorleVexWebViewClient(context, progressBar, 
					getAppKey(), getHeaderColor(), TabPosition.DEFAULT);
			webView.setWebViewClient(webViewClient);
		}
	}
	
	private void startPreloadTask() {
		// A fresh task is created on each call and run with the stored app key as its only
		// argument.
		PreloadTask loadTask = PreloadTask.create(context, webView);
		if (!loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			loadTask.execute(new String[] { getAppKey() });
		}
	}
	
	/**
	 * @return the preload status, default 0
	 */
	public int getPreloadStatus() {
		return preloadStatus;
	}

	/**
	 * @return the application app key
	 */
	public String getAppKey() {
		return preferences.getAppKey();
	}
	
	/**
	 * @return the button color
	 */
	public String getButtonColor() {
		return preferences.getButtonColor();
	}
	
	
	/**
	 * @return the header color
	 */
	public String getHeaderColor() {
		return preferences.getHeaderColor();
	}
	
	/**
	 * Return the device id
	 */
	public final String getDeviceId() {
		return AndroidIdProvider.getAndroidId(context);
	}
	
	public final void setPreloadStatus(int preloadStatus) {
		this.preloadStatus = preloadStatus;
	}

	public final void setLastPreloadTime(long lastPreloadTime) {
		this.lastPreloadTime = lastPreloadTime;
	}

	public final void setWaitingForNetwork(boolean waitingForNetwork) {
		this.waitingForNetwork = waitingForNetwork;
	}

	public final void sendPreloadStateBroadcast() {
		// Only preload types 0 and 1 announce state; any other type returns without broadcasting.
		if (preferences.getPreloadType() != 0
				&& preferences.getPreloadType() != 1) {
			return;
		}
		// The intent carries no extras, so receivers must read getPreloadStatus for the state;
		// LocalBroadcastManager delivers it only inside this app's process.
		Intent broadcast = new Intent();
		broadcast.setAction("com.lorlevex.intent.action.PRELOAD_STATE");
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}

	public final ConnectivityReceiver getConnectivityReceiver() {
		return connectivityReceiver;
	}
	
	/**
	 * Returns {left, top, right, bottom}
	 * @return - padding coordinates
	 */
	public final int[] getPadding() {
		// A new array on each call, in left, top, right, bottom order, so callers can change it
		// without touching these fields.
		return new int[] {paddingLeft, paddingTop, paddingRight, paddingBottom};
	}

	/**
	 * Sets the application app key
	 * @param key 		- the application app key
	 */
	public void setAppKey(String key) {
		preferences.setAppKey(key);
	}
	
	/**
	 * Sets the button color
	 * @param color 	- the button color
	 */
	public void setButtonColor(String color) {
		preferences.setButtonColor(color);
	}
	
	/**
	 * Sets the header color
	 * @param color 	- the header color
	 */
	public void setHeaderColor(String color) {
		preferences.setHeaderColor(color);
	}
	
	public void preloadInbox() {
		// Both flags are set before the throttle check, so they record the last requested mode
		// even when no load starts; the inbox activity reads them to repeat the same kind of
		// preload.
		preloading = true;
		wifiOnly = false;
		initWebView();
		// preload at most once every 30 minutes
		if (System.currentTimeMillis() - lastPreloadTime >= 30 * 60 * 1000) {
			if (CommonUtils.isNetworkAvailable(context)) {
				// start preloading
				 startPreloadTask();
			} else {
				// request for network
				context.registerReceiver(connectivityReceiver,
						new IntentFilter(
								ConnectivityManager.CONNECTIVITY_ACTION));
				preloadStatus = 3;
                sendPreloadStateBroadcast();
				waitingForNetwork = false;
			}
		}
	}

	public final boolean isPreloading() {
		return preloading;
	}
	
	public final boolean isWifiOnly() {
		return wifiOnly;
	}

	public final boolean isWaitingForNetwork() {
		return waitingForNetwork;
	}

	public final WebView getWebView() {
		return webView;
	}
	
	public final ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public final LorleVexWebViewClient getWebViewClient() {
		return webViewClient;
	}
	
	public void preloadInboxWifiOnly() {
		// Same flow as preloadInbox, except the gate is a Wi-Fi connection rather than any
		// network.
		preloading = true;
		wifiOnly = true;
		initWebView();
		// preload at most once every 30 minutes
		if (System.currentTimeMillis() - lastPreloadTime >= 30 * 60 * 1000) {
			if (CommonUtils.isWifiConnected(context)) {
				//start preloading
				startPreloadTask();
			} else {
				// request for network
				context.registerReceiver(connectivityReceiver,
						new IntentFilter(
								ConnectivityManager.CONNECTIVITY_ACTION));
				preloadStatus = 3;
                sendPreloadStateBroadcast();
				waitingForNetwork = false;
			}
		}
	}
	
	/**
	 * Reports an app open event for the
	 * configured app key.
	 */
	public void sendAppOpen() {
		// Starts an asynchronous APP_OPEN report with the stored key, then reports the install and
		// stamps TimeTracker; the overload below does the same with a caller-given key.
		AppInstallReporter reporter = new AppInstallReporter(context);
		reporter.execute(new String[] { "APP_OPEN",  getAppKey() });
		CommonUtils.reportAppInstall(context, getAppKey());
		TimeTracker.updateLastTime();
	}
	
	/**
	 * Reports an app open event for the
	 * given app key.
	 */
	public void sendAppOpen(String appKey) {
		AppInstallReporter reporter = new AppInstallReporter(context);
		reporter.execute(new String[] { "APP_OPEN", appKey });
		CommonUtils.reportAppInstall(context, appKey);
		TimeTracker.updateLastTime();
	}

	// constructor
	private LorleVex(Context context) {
		this.context = context;
		preferences = new Preferences(context);
		connectivityReceiver = new ConnectivityReceiver(context);
	}
}
