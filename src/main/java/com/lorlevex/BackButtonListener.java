/*
 * Click listener for the ad view's back button; it does the same as the back area, one WebView
 * history step back.
 */
package com.lorlevex;

import android.view.View;
import android.webkit.WebView;

final class BackButtonListener implements View.OnClickListener {
	final LorleVexAdViewActivity activity;
	final WebView webView;

	BackButtonListener(LorleVexAdViewActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public final void onClick(View view) {
		webView.goBack();
	}
}
