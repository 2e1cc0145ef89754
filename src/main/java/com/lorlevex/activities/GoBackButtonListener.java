/*
 * On every click, steps the WebView given at construction back one entry in its history, whichever
 * view was clicked.
 */
package com.lorlevex.activities;

import android.view.View;
import android.webkit.WebView;

final class GoBackButtonListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;
    final WebView webView;

    GoBackButtonListener(LorleVexAdViewActivity activity, WebView webView)
    {
        this.activity = activity;
        this.webView = webView;
    }

    public final void onClick(View v)
    {
    	webView.goBack();
    }
}
