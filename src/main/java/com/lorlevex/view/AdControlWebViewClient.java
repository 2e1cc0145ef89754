/*
 * Each client is tied to one activity's views, and a page that finishes loading always reveals the
 * footer. Links are sorted by scheme: tel, mailto and geo record a ScreenState before another app
 * is started, and market starts one without recording a state. Every other URL loads in this
 * WebView.
 */
package com.lorlevex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lorlevex.LorleVexState;
import com.lorlevex.ScreenState;

/**
 * WebViewClient of the ad views: shows the spinner (id 21) while a page loads, then the footer
 * (id 10) and the back button when there is history; phone, mail, map and market links open their
 * apps.
 */
public final class AdControlWebViewClient extends WebViewClient {
	private WebView webView;
	private Button back;
	private Activity activity;

	public AdControlWebViewClient(WebView webView, Button back, Button second, Button third, Activity activity) {
		this.webView = webView;
		this.back = back;
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.findViewById(21).setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.findViewById(21).setVisibility(View.GONE);
		activity.findViewById(10).setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so the back button keeps its space in the layout while there
		// is no history.
		back.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// geo and market keep ACTION_VIEW; for example, a tel: URL becomes ACTION_DIAL with that
		// same URI as data.
		String action = Intent.ACTION_VIEW;
		if (url.startsWith("tel:")) {
			LorleVexState.setScreenState(ScreenState.TEL);
			action = Intent.ACTION_DIAL;
		} else if (url.startsWith("mailto:")) {
			LorleVexState.setScreenState(ScreenState.MAILTO);
			action = Intent.ACTION_SENDTO;
		} else if (url.startsWith("geo:")) {
			LorleVexState.setScreenState(ScreenState.GEO);
		} else if (!url.startsWith("market:")) {
			// Ordinary links stay inside the ad view; returning true means the WebView does not
			// also load them by default.
			view.loadUrl(url);
			return true;
		}
		activity.startActivity(new Intent(action, Uri.parse(url)));
		return true;
	}
}
