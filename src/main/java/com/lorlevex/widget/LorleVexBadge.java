/*
 * Draws a circular count badge and shows it only while the network is available, the
 * caller-supplied visible flag is set and the count is above zero. Every view starts GONE.
 * updateCount stores the count and text, reruns the visibility check and redraws. A
 * NetworkStateReceiver registered on attach and unregistered on detach is handed this view as its
 * NetworkController. Circle radius and text size are chosen once per density at construction.
 */
package com.lorlevex.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.lorlevex.NetworkController;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.NetworkStateReceiver;

public class LorleVexBadge extends View implements NetworkController {
	private String badgeText = "";
	private String badgeColor = "#d81921";

	/**
	 * Radius and text size keep 20 and 0 on densities that initDensity does not list, and low
	 * density sets both to 0.
	 */
	protected int radius = 20;
	private int textSize = 0;

	private Context context;
	private int count = 0;
	private boolean visible = true;
	private NetworkStateReceiver connectionReceiver;

	public LorleVexBadge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDensity();
		setVisibility(View.GONE);
	}

	public LorleVexBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDensity();
		setVisibility(View.GONE);
	}

	public LorleVexBadge(Context context) {
		super(context);
		this.context = context;
		initDensity();
		setVisibility(View.GONE);
	}

	/**
	 * Also creates the connectivity receiver, so each constructor calls this before the view can
	 * be attached and register it.
	 */
	private void initDensity() {
		connectionReceiver  = new NetworkStateReceiver(this);
		switch (getContext().getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				radius = 0;
				textSize = 0;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				radius = 14;
				textSize = 16;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				radius = 17;
				textSize = 20;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				radius = 24;
				textSize = 30;
				break;
		}
	}

	@Override
	public final void updateVisibility() {
		if (CommonUtils.isNetworkAvailable(getContext()) && visible && count > 0) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * A count of zero or less hides the badge even when visible is true.
	 */
	public void updateCount(int newCount, boolean visible) {
		count = newCount;
		this.visible = visible;
		updateVisibility();
		badgeText = count + "";
		this.invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			getContext().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			Log.w("com.lorlevex", e.toString());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			getContext().unregisterReceiver(connectionReceiver);
		} catch (IllegalArgumentException e) {
			Log.w("com.lorlevex", e.toString());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setPadding(0, 0, 0, 0);
		// The layout size is forced on every draw. Radius 17 gives a view 34 wide and 37 high, and
		// the extra 3 rows sit below the circle, where the 2-pixel downward shadow falls.
		getLayoutParams().height = radius * 2 + 3;
		getLayoutParams().width = radius * 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.parseColor(badgeColor));
		paint.setShadowLayer(2, 0, 2, Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		// Three passes follow. The first is a flat fill that casts the shadow. The second draws
		// the same circle with a vertical gradient from the colour to its darkened shade and no
		// shadow. The third draws a white outline 2 wide, inset by one.
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setShader(new LinearGradient(0, 0, 0, this.getHeight(), Color.parseColor(badgeColor),
				CommonUtils.darkenColor(Color.parseColor(badgeColor)), Shader.TileMode.MIRROR));
		paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setShader(null);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawCircle(radius, radius, radius - 1, paint);
		canvas.save();
		canvas.restore();
		Paint textPaint = new Paint();
		textPaint.setShadowLayer(3, 2, 2, Color.BLACK);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		textPaint.setColor(Color.WHITE);
		Rect textBounds = new Rect();
		if (badgeText != null && !badgeText.equals("")) {
			textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
			// shrink the text until it fits inside the circle, for this draw only
			int fullSize = textSize;
			// The limit grows as the text shrinks: at radius 17 and size 20 the text must fit in
			// 34 - 10 = 24, and at size 16 in 26. The loop stops at size 0 even if the text still
			// does not fit.
			while (textBounds.width() > (radius * 2 - (textSize / 2))) {
				textSize--;
				textPaint.setTextSize(textSize);
				textBounds = new Rect();
				textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
				if (textSize <= 0) {
					break;
				}
			}
			textPaint.setTextAlign(Paint.Align.CENTER);
			float x = this.getLayoutParams().width / 2;
			int height = getLayoutParams().height;
			// Integer arithmetic: a height of 37 and text 14 high give a baseline at (33 + 14) / 2
			// = 23.
			float y = ((height - 4) + textBounds.height()) / 2;
			canvas.drawText(badgeText, x, y, textPaint);
			// Restores the density size so the next draw starts shrinking from it again.
			textSize = fullSize;
		} else {
            // Empty text hides the view, though updateCount always sets a number.
            setVisibility(View.GONE);
        }
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			updateVisibility();
		}
	}
}
