/*
 * Builds the "Apps & Offers" screen entirely in code and returns its root `RelativeLayout`. The
 * root holds three children stacked by numeric view ids: a header, a 1-pixel divider and a colored
 * content area. The header holds the title background, an exit button on the left, a hidden close
 * button on the right and centered white title text. Inside the content area, a gray `FrameLayout`
 * receives a `WebView` and a `ProgressBar` only when the `LorleVex` preload flags allow it.
 * `configureWebView` gives those two views their ids and settings before the client is attached
 * and the inbox URL is loaded.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevex.ApiConstants;
import com.lorlevex.LorleVex;
import com.lorlevex.model.TabPosition;
import com.lorlevex.util.ButtonIcon;
import com.lorlevex.util.IconCache;

public final class AppsOffersLayout {
	public static final RelativeLayout createLayout(final Context context, String appKey, String colorString, boolean isTest, final TabPosition mode){
		final RelativeLayout parent = new RelativeLayout(context);
		// The layout rules below find views by id: 2 (header) anchors the divider and 22 (divider)
		// anchors the content area, so these ids must stay in step with the `addRule` calls.
		parent.setId(1);
		// Padding from `LorleVex` is applied only when the mode's priority is not 1. The same test
		// at the inner frame decides its margins.
		if(TabPosition.getPriority(mode) != 1) {
			// The array is read as left, top, right, bottom, the argument order of `setPadding`.
			int[] padding = LorleVex.getInstance(context).getPadding();
			parent.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
		
		parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		final RelativeLayout titleView = new RelativeLayout(context);
		titleView.setId(2);
		RelativeLayout.LayoutParams titleViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DisplayMetricsHelper.getInstance().getHeaderHeight(context));
		titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleView.setLayoutParams(titleViewLayout);
		titleView.setVisibility(View.VISIBLE);
		
		// The title receives the mode's priority, so it follows the same priority-1 distinction as
		// the padding.
		final TitleView title = new TitleView(context, colorString, TabPosition.getPriority(mode));
		title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		titleView.addView(title);
		
		Button exit = new Button(context);
		exit.setId(19);
		final Point buttonSize = DisplayMetricsHelper.getInstance().getButtonSize(context);
		RelativeLayout.LayoutParams exitLayout = new RelativeLayout.LayoutParams(buttonSize.x, buttonSize.y);
		exitLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		exitLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		// The 5-pixel margins keep the exit and close buttons off the header edges.
		// `CENTER_VERTICAL` centers them in the header height that `DisplayMetricsHelper`
		// supplies.
		exitLayout.setMargins(5, 5, 5, 5);
		exit.setLayoutParams(exitLayout);
		
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_EXIT, exit);
		exit.setVisibility(View.VISIBLE);
		titleView.addView(exit);
		
		ImageButton closeButton = new ImageButton(context);
		closeButton.setId(3);
		RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(DisplayMetricsHelper.getInstance().getCloseSize(context), DisplayMetricsHelper.getInstance().getCloseSize(context));
		closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		closeLayout.setMargins(5, 5, 5, 5);
		closeButton.setLayoutParams(closeLayout);
		
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_CLOSE, closeButton);
		// The close button starts `GONE`, so it takes no space in the header.
		closeButton.setVisibility(View.GONE);
		titleView.addView(closeButton);
		
		TextView titleText = new TextView(context);
		titleText.setId(4);
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleText.setLayoutParams(textLayout);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(20);
		titleText.setText("Apps & Offers");
		titleView.addView(titleText);
		
		parent.addView(titleView);
		
		View divider = new View(context);
		divider.setId(22);
		RelativeLayout.LayoutParams dividerViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		// `BELOW` 2 puts the black divider directly under the header.
		dividerViewLayout.addRule(RelativeLayout.BELOW, 2);
		divider.setLayoutParams(dividerViewLayout);
		divider.setBackgroundColor(Color.BLACK);
		parent.addView(divider);
		
		final RelativeLayout webLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The content area sits under the divider (id 22) and is stretched to the parent's bottom,
		// so it fills whatever height the header leaves.
		webLayoutParams.addRule(RelativeLayout.BELOW, 22);
		webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webLayout.setLayoutParams(webLayoutParams);
		// `Color.parseColor` throws `IllegalArgumentException` for a string it cannot parse.
		// `colorString` also goes to `TitleView` and, as the extra parameter, to the web view
		// client.
		final int backColor = Color.parseColor(colorString);
		webLayout.setBackgroundColor(backColor);
		parent.addView(webLayout);
		
		final FrameLayout innerWebLayout = new FrameLayout(context);
		innerWebLayout.setId(34);
		innerWebLayout.setBackgroundColor(Color.parseColor("#cdcdc1"));
		RelativeLayout.LayoutParams innerWebLayoutLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		innerWebLayoutLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		if(TabPosition.getPriority(mode) != 1) {
			// These 2-pixel left, right and bottom margins let the colored `webLayout` show as a
			// thin border around the gray frame. With priority 1 there are no margins.
			innerWebLayoutLayout.setMargins(2, 0, 2, 2);
		}
		innerWebLayout.setLayoutParams(innerWebLayoutLayout);
		webLayout.addView(innerWebLayout);
		
		final LorleVex lorleVex = LorleVex.getInstance(context);
		// The condition reduces to "not (preloading and waiting for network and not a test)". For
		// example, with preloading true, waiting true and `isTest` false, no `WebView` is made and
		// the frame stays empty. With `isTest` true it is always made.
		if(!lorleVex.isPreloading() || isTest || lorleVex.isPreloading() && !lorleVex.isWaitingForNetwork()) {
			final WebView webview = new WebView(context);
			final ProgressBar pb = new ProgressBar(context);
			configureWebView(webview, pb);
			
			webview.setWebViewClient(new LorleVexWebViewClient(context, pb, appKey, colorString, mode));
			// The format fills in `appKey` and, for tests, appends "&test=1"; otherwise nothing is
			// appended.
			webview.loadUrl(String.format(ApiConstants.inboxUrl, appKey, isTest ? "&test=1" : ""));
			// The progress bar is added after the `WebView`, so the frame draws it on top,
			// centered by the gravity set in `configureWebView`.
			innerWebLayout.addView(webview);
			innerWebLayout.addView(pb);
		}
		return parent;
	}
	
	/**
	 * Sets ids 5 and 20 on the two views and centers the progress bar through `FrameLayout`
	 * gravity. It enables JavaScript and zoom and sets `LOAD_NO_CACHE`, so every load goes to the
	 * network.
	 */
	public final static void configureWebView(WebView webView, ProgressBar pb) {
		webView.setId(5);
		webView.setVerticalScrollBarEnabled(false);
		pb.setId(20);
		FrameLayout.LayoutParams innerWebViewLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		innerWebViewLayout.gravity = Gravity.CENTER;
		pb.setLayoutParams(innerWebViewLayout);
		 
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setInitialScale(1);
	}
}
