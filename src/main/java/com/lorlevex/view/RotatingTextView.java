/*
 * A TextView that hides its own rendering and instead draws its text in bold white at the button's
 * badge size, turned a quarter turn for LEFT and RIGHT tabs. Every draw also resizes the view to
 * the measured text, so one dimension follows the current text.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlevex.model.TabPosition;
import com.lorlevex.widget.LorleVexButton;

public class RotatingTextView extends TextView {

	private ButtonChild buttonChild;
	private LorleVexButton button;

	public RotatingTextView(Context context) {
		super(context);
	}

	public RotatingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotatingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Frame uses this constructor; onDraw needs button to be set.
	 */
	public RotatingTextView(Context context, LorleVexButton button, ButtonChild buttonChild) {
		super(context);
		this.buttonChild = buttonChild;
		this.button = button;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Makes the inherited text transparent, so only the copy drawn below can be seen.
		setTextColor(Color.TRANSPARENT);

		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTextSize(button.getBadgeSize());
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect bounds = new Rect();
		String text = (String) getText();
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		Point size = button.getBaseSize();
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.save();
		if (TabPosition.LEFT.equals(button.getType()) || TabPosition.RIGHT.equals(button.getType())) {
			// Side tabs get the base height as their width and the text width plus 1 as their
			// height, so 40 px of text gives a 41 px tall box; other tabs swap the two.
			setLayoutParams(new FrameLayout.LayoutParams(button.getBaseSize().y, bounds.width() + 1));
		} else {
			setLayoutParams(new FrameLayout.LayoutParams(bounds.width() + 1, button.getBaseSize().y));
		}
		// With centre alignment, half the text width centres the text in a box one pixel wider
		// than the text; the division is on ints, so a width of 41 gives 20.
		float x = bounds.width() / 2;
		// Puts the baseline near the vertical middle: a base height of 30 and a text height of 12
		// give 15 + 6 - 5 = 16.
		float y = size.y / 2 + bounds.height() / 2 - 5;
		
		if (TabPosition.LEFT.equals(button.getType())) {
			// On API 14, 15 and 16 the LEFT turn is 91 degrees with a 4 px smaller shift;
			// elsewhere it is exactly 90 degrees from the top right, so the text reads top to
			// bottom.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
				canvas.translate(getWidth() - 3 - 1, 1);
				canvas.rotate(91);
			} else {
				canvas.translate(getWidth(), 1);
				canvas.rotate(90);
			}
			
		} else if (TabPosition.RIGHT.equals(button.getType())) {
			// Starting at the bottom left and turning -90 degrees (-89 on API 14 to 16) makes the
			// text read bottom to top.
			canvas.translate(0, (getHeight() - 1));
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
				canvas.rotate(-89);	
			} else {
				canvas.rotate(-90);	
			}
			
		} else {
			canvas.translate(1, 0);
		}
		canvas.drawText(text, x, y, textPaint);
		canvas.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());

		// Restores the canvas saved above, so the rotation does not affect later drawing.
		canvas.restore();
	}
}
