/*
 * Every link the inbox page follows is diverted into a new LorleVexAdViewActivity that carries the
 * app key and the URL, so the inbox itself never navigates. The inbox activity is held in a static
 * field, so the last client constructed decides which inbox getActivity returns until reset clears
 * it.
 */
package com.lorlevex;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of this version's inbox: hides the spinner (id 20) when a page has loaded and
 * opens a tapped link in LorleVexAdViewActivity. The inbox is kept so the ad view can close it.
 */
final class InboxWebViewClient extends WebViewClient {
	private static LorleVexInboxActivity activity;
	private final String appKey;

	InboxWebViewClient(LorleVexInboxActivity inboxActivity, String appKey) {
		activity = inboxActivity;
		this.appKey = appKey;
	}

	static LorleVexInboxActivity getActivity() {
		return activity;
	}

	static void reset() {
		activity = null;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The activity's layout must contain a view with id 20, or this line throws.
		activity.findViewById(20).setVisibility(View.GONE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(activity, LorleVexAdViewActivity.class);
		intent.putExtra("app_key", appKey);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		// Returning true stops the inbox WebView from loading the link itself.
		return true;
	}
}
