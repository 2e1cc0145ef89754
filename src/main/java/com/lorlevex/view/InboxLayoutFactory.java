/*
 * Builds the inbox screen in code as a RelativeLayout tree and returns its root. A header bar
 * holds a gradient TitleView, an inbox button on the left, a centred title and a progress spinner
 * on the right, with a 1 px black divider below it. A hidden bottom panel holds a BottomView
 * background and four equal cells for the back, like, dislike and share buttons, with a second
 * divider above it. The WebView area fills the space between the two dividers. The BELOW and ABOVE
 * rules refer to the numeric ids set here, and priority 1 drops the padding, the rounded header
 * corners and the WebView margins.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevex.LorleVex;
import com.lorlevex.util.ButtonIcon;
import com.lorlevex.util.IconCache;

public final class InboxLayoutFactory {
	/**
	 * color must be a string that Color.parseColor accepts, such as "#336699", or parsing throws
	 * IllegalArgumentException; it is parsed here for the web area and passed to TitleView and
	 * BottomView.
	 */
	public static final RelativeLayout buildInboxLayout(Context context, String color, int priority) {
		RelativeLayout layout = new RelativeLayout(context);
		// Ids are plain literals, so each must stay unique within this tree and match the ids used
		// by the relative rules below.
		layout.setId(6); 
		// With priority 1 the layout gets no padding, the title has square corners, and the
		// WebView has no margins.
		if (priority != 1) {
			// Four values in setPadding order: left, top, right, bottom.
			int[] padding = LorleVex.getInstance(context).getPadding();
			layout.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); 
		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setId(7); 
		// The header height from DisplayMetricsHelper also sets the bottom panel's height and,
		// halved, the spinner's size.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayMetricsHelper.getInstance().getHeaderHeight(context));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar.setLayoutParams(titleParams);
		TitleView titleView = new TitleView(context, color, priority);
		titleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleBar.addView(titleView);
		Button inboxButton = new Button(context);
		inboxButton.setId(8); 
		Point size = DisplayMetricsHelper.getInstance().getButtonSize(context);
		RelativeLayout.LayoutParams inboxParams = new RelativeLayout.LayoutParams(size.x, size.y);
		inboxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		inboxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		inboxParams.setMargins(5, 5, 5, 5);
		inboxButton.setLayoutParams(inboxParams);
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_INBOX, inboxButton);
		titleBar.addView(inboxButton);
		TextView textView = new TextView(context);
		textView.setId(4); 
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setLayoutParams(textParams);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		textView.setText("Apps & Offers"); 
		titleBar.addView(textView);
		ProgressBar progBar = new ProgressBar(context);
		progBar.setId(21); 
		// A 48 px header gives a 24 px square spinner.
		int progSize = DisplayMetricsHelper.getInstance().getHeaderHeight(context)/2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progSize, progSize);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(5, 5, 13, 5);
		progBar.setLayoutParams(params);
		titleBar.addView(progBar);
		layout.addView(titleBar);
		View divider = new View(context);
		divider.setId(22); 
		RelativeLayout.LayoutParams paramsDiv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		// Sits directly under the header bar, id 7.
		paramsDiv.addRule(RelativeLayout.BELOW, 7);
		divider.setLayoutParams(paramsDiv);
		divider.setBackgroundColor(Color.BLACK);
		layout.addView(divider);
		RelativeLayout bottomPanel = new RelativeLayout(context);
		bottomPanel.setId(10); 
		// Starts GONE, so the bottom bar is hidden on first layout.
		bottomPanel.setVisibility(View.GONE);
		bottomPanel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayMetricsHelper.getInstance().getHeaderHeight(context));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomPanel.setLayoutParams(bottomParams);
		BottomView bottomView = new BottomView(context, color);
		bottomView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bottomPanel.addView(bottomView);	
		LinearLayout btnPanel = new LinearLayout(context);
		btnPanel.setGravity(Gravity.CENTER_VERTICAL);
		btnPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bottomPanel.addView(btnPanel);
		LinearLayout backCell = new LinearLayout(context);
		backCell.setId(15); 
		// Each of the four cells has weight 1, so the row splits evenly between them.
		backCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		backCell.setGravity(Gravity.CENTER);
		Button backButton = new Button(context);
		backButton.setId(11); 
		DisplayMetricsHelper displayMetricsHelper = DisplayMetricsHelper.getInstance();
		size = new Point();
		// Pixel sizes are picked per density bucket; any density other than low, medium or high,
		// including xhigh and values in between, gets the largest size, 42x50.
		switch (displayMetricsHelper.getMetrics(context).densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			size.x =  12;
			size.y = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			size.x =  15;
			size.y = 25;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			size.x =  32;
			size.y = 40;
			break;
		default:
			size.x = 42;
			size.y = 50;
			break;
		}
		backButton.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y)); 
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_BACK, backButton);
		backCell.addView(backButton);
		backButton.setVisibility(View.INVISIBLE);
		btnPanel.addView(backCell);
	
		LinearLayout likeCell = new LinearLayout(context);
		likeCell.setId(17); 
		likeCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		likeCell.setGravity(Gravity.CENTER);
		Button likeButton = new Button(context);
		likeButton.setId(13); 
		size = new Point();
		// Like-button sizes; the dislike button below reuses them.
		switch (displayMetricsHelper.getMetrics(context).densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			size.x =  14;
			size.y = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			size.x =  18;
			size.y = 25;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			size.x =  35;
			size.y = 40;
			break;
		default:
			size.x = 55;
			size.y = 60;
			break;
		}
		likeButton.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_LIKE, likeButton);
		likeCell.addView(likeButton);
		btnPanel.addView(likeCell);
		
		LinearLayout dislikeCell = new LinearLayout(context);
		dislikeCell.setId(16); 
		dislikeCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		dislikeCell.setGravity(Gravity.CENTER);
		Button dislikeButton = new Button(context);
		dislikeButton.setId(12); 
		// Reuses the size picked for the like button.
		dislikeButton.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_DISLIKE, dislikeButton);
		dislikeCell.addView(dislikeButton);
		btnPanel.addView(dislikeCell);
	
		LinearLayout shareCell = new LinearLayout(context);
		shareCell.setId(18); 
		shareCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		shareCell.setGravity(Gravity.CENTER);
		Button shareButton = new Button(context);
		shareButton.setId(14); 
		// Share sizes are wider than tall at every density except medium, which is 21x25.
		size = new Point();
		switch (displayMetricsHelper.getMetrics(context).densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			size.x =  26;
			size.y = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			size.x =  21;
			size.y = 25;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			size.x =  40;
			size.y =34 ;
			break;
		default:
			size.x = 61;
			size.y = 55;
			break;
		}
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y)); 
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_SHARE, shareButton);
		shareCell.addView(shareButton);
		btnPanel.addView(shareCell);
		// Rule targets are ids, so adding views in this order does not change where they are
		// placed.
		layout.addView(bottomPanel);
		View dividerBottom = new View(context);
		dividerBottom.setId(23); 
		RelativeLayout.LayoutParams paramsDividerBottom = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		// Sits just above the bottom panel, id 10.
		paramsDividerBottom.addRule(RelativeLayout.ABOVE, 10);
		dividerBottom.setLayoutParams(paramsDividerBottom);
		dividerBottom.setBackgroundColor(Color.BLACK);
		layout.addView(dividerBottom);
		RelativeLayout webLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Fills the gap between the two dividers, ids 22 and 23.
		webLayoutParams.addRule(RelativeLayout.BELOW, 22);
		webLayoutParams.addRule(RelativeLayout.ABOVE, 23);
		webLayout.setLayoutParams(webLayoutParams);		
		// Uses the same color string, so the web area matches the header.
		webLayout.setBackgroundColor(Color.parseColor(color));
		layout.addView(webLayout);
		WebView wv = new WebView(context);
		wv.setId(9); 
		RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Outside priority 1, 2 px side and bottom margins let the container's color show as a
		// border around the WebView.
		if (priority != 1)
			wvParams.setMargins(2, 0, 2, 2);
		wv.setLayoutParams(wvParams);
		wv.setVerticalScrollBarEnabled(false);
		webLayout.addView(wv);
		return layout;
	}		
}
