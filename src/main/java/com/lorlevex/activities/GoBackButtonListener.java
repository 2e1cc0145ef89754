package com.lorlevex.activities;

import android.view.View;
import android.webkit.WebView;

/**
 * Behaves like GoBackListener: each click moves the WebView back one history entry.
 */
final class GoBackButtonListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;
    final WebView webView;

    GoBackButtonListener(LorleVexAdViewActivity loopmeadviewactivity, WebView webview)
    {
        activity = loopmeadviewactivity;
        webView = webview;
    }

    public final void onClick(View v)
    {
    	webView.goBack();
    }
}
