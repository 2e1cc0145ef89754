/*
 * Each click calls goBack on the WebView captured in the constructor, moving it one step back
 * through its page history.
 */
package com.lorlevex.activities;

import android.view.View;
import android.webkit.WebView;

final class GoBackListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;
    final WebView webView;

    GoBackListener(LorleVexAdViewActivity activity, WebView webView)
    {
        this.activity = activity;
        this.webView = webView;
    }

    public final void onClick(View v)
    {
    	 webView.goBack(); 
    }
}
