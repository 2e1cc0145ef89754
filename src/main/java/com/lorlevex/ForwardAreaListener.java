/*
 * Click listener for the ad view's forward area: it moves that screen's WebView one entry forward
 * in its history.
 */
package com.lorlevex;

import android.view.View;
import android.webkit.WebView;

final class ForwardAreaListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final WebView webView;

	ForwardAreaListener(LorleVexAdViewActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public final void onClick(View view) {
		webView.goForward();
	}
}
