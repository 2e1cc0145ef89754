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

/**
 * Builds the inbox screen: a title bar, a divider, a bottom toolbar that starts hidden, a second
 * divider, and between the two dividers a colored area holding a WebView.
 */
public final class InboxLayoutFactory {
	public static final RelativeLayout buildInboxLayout(Context context, String color, int loadingCounter) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(6); 
		// With loadingCounter 1 the layout gets no padding, the title has square corners, and the
		// WebView has no margins.
		if (loadingCounter != 1) {
			int[] padding = LorleVex.getInstance(context).getPadding();
			layout.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); 
		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setId(7); 
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayMetricsHelper.getInstance().getButtonSize(context));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar.setLayoutParams(titleParams);
		TitleView titleView = new TitleView(context, color, loadingCounter);
		titleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleBar.addView(titleView);
		Button img = new Button(context);
		img.setId(8); 
		Point size = DisplayMetricsHelper.getInstance().getIconSize(context);
		RelativeLayout.LayoutParams btnBackImg = new RelativeLayout.LayoutParams(size.x, size.y);
		btnBackImg.addRule(RelativeLayout.CENTER_VERTICAL);
		btnBackImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBackImg.setMargins(5, 5, 5, 5);
		img.setLayoutParams(btnBackImg);
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_INBOX, img);
		titleBar.addView(img);
		TextView textView = new TextView(context);
		textView.setId(4); 
		RelativeLayout.LayoutParams btnBackText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnBackText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnBackText.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setLayoutParams(btnBackText);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		textView.setText("Apps & Offers"); 
		titleBar.addView(textView);
		ProgressBar progBar = new ProgressBar(context);
		progBar.setId(21); 
		// The spinner is half the title bar height.
		int progSize = DisplayMetricsHelper.getInstance().getButtonSize(context)/2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progSize, progSize);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(5, 5, 13, 5);
		progBar.setLayoutParams(params);
		titleBar.addView(progBar);
		layout.addView(titleBar);
		View divider = new View(context);
		divider.setId(22); 
		RelativeLayout.LayoutParams paramsDiv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) 1);
		// Relative rules refer to ids 7, 10, 22 and 23, so these ids and these rules must change
		// together.
		paramsDiv.addRule(RelativeLayout.BELOW, 7);
		divider.setLayoutParams(paramsDiv);
		divider.setBackgroundColor(Color.BLACK);
		layout.addView(divider);
		RelativeLayout bottomPanel = new RelativeLayout(context);
		bottomPanel.setId(10); 
		bottomPanel.setVisibility(View.GONE);
		bottomPanel.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayMetricsHelper.getInstance().getButtonSize(context));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomPanel.setLayoutParams(bottomParams);
		BottomView bottomView = new BottomView(context, color);
		bottomView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bottomPanel.addView(bottomView);	
		LinearLayout btnPanel = new LinearLayout(context);
		btnPanel.setGravity(Gravity.CENTER_VERTICAL);
		btnPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bottomPanel.addView(btnPanel);
		LinearLayout back = new LinearLayout(context);
		back.setId(15); 
		// Weight 1 on each of the four cells splits the toolbar width equally.
		back.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		back.setGravity(Gravity.CENTER);
		Button backBt = new Button(context);
		backBt.setId(11); 
		DisplayMetricsHelper displayMetricsHelper = DisplayMetricsHelper.getInstance();
		size = new Point();
		// Fixed pixel sizes for low, medium and high density. Every other density, including the
		// higher ones, gets the largest size.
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
		backBt.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y)); 
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_BACK, backBt);
		back.addView(backBt);
		// INVISIBLE rather than GONE, so the empty cell still takes its quarter of the width.
		backBt.setVisibility(View.INVISIBLE);
		btnPanel.addView(back);
	
		LinearLayout upBt = new LinearLayout(context);
		upBt.setId(17); 
		upBt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		upBt.setGravity(Gravity.CENTER);
		Button upButton = new Button(context);
		upButton.setId(13); 
		displayMetricsHelper = DisplayMetricsHelper.getInstance();
		size = new Point();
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
		upButton.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_LIKE, upButton);
		upBt.addView(upButton);
		btnPanel.addView(upBt);
		
		LinearLayout down = new LinearLayout(context);
		down.setId(16); 
		down.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		down.setGravity(Gravity.CENTER);
		Button dnButton = new Button(context);
		dnButton.setId(12); 
		// Reuses the size picked for the up button.
		dnButton.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_DISLIKE, dnButton);
		down.addView(dnButton);
		btnPanel.addView(down);
	
		LinearLayout shareBt = new LinearLayout(context);
		shareBt.setId(18); 
		shareBt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
		shareBt.setGravity(Gravity.CENTER);
		Button shareBtImg = new Button(context);
		shareBtImg.setId(14); 
		displayMetricsHelper = DisplayMetricsHelper.getInstance();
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
		shareBtImg.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y)); 
		IconCache.getInstance(context).setIcon(ButtonIcon.BTN_SHARE, shareBtImg);
		shareBt.addView(shareBtImg);
		btnPanel.addView(shareBt);
		layout.addView(bottomPanel);
		View dividerBottom = new View(context);
		dividerBottom.setId(23); 
		RelativeLayout.LayoutParams paramsDiviver = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) 1);
		paramsDiviver.addRule(RelativeLayout.ABOVE, 10);
		dividerBottom.setLayoutParams(paramsDiviver);
		dividerBottom.setBackgroundColor(Color.BLACK);
		layout.addView(dividerBottom);
		RelativeLayout layoutBot = new RelativeLayout(context);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Fills exactly the space between the top divider (22) and the bottom divider (23).
		bottomLayoutParams.addRule(RelativeLayout.BELOW, 22);
		bottomLayoutParams.addRule(RelativeLayout.ABOVE, 23);
		layoutBot.setLayoutParams(bottomLayoutParams);		
		layoutBot.setBackgroundColor(Color.parseColor(color));
		layout.addView(layoutBot);
		WebView wv = new WebView(context);
		wv.setId(9); 
		RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// -1 is RelativeLayout.TRUE.
		wvParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		if (loadingCounter != 1)
			wvParams.setMargins(2, 0, 2, 2);
		wv.setLayoutParams(wvParams);
		wv.setVerticalScrollBarEnabled(false);
		layoutBot.addView(wv);
		return layout;
	}		
}
