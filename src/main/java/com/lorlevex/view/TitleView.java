/*
 * Paints the header background as a rounded rectangle filled with a vertical gradient from the
 * given color to a darker shade of it. The rectangle reaches past the bottom by the corner radius,
 * so only the top corners show rounded; priority 1 sets the radius to 0 for square corners.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lorlevex.util.CommonUtils;

public class TitleView extends View {
	
	private String color;
	private int priority;
	private int cornerRadius;

	public TitleView(Context context) {
		super(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public TitleView(Context context, String color, int priority) {
		super(context);
		this.color = color;
		this.priority = priority;		
		this.cornerRadius = DisplayMetricsHelper.getInstance().getCornerRadius(context);
		
		// Priority 1 draws square corners.
		if (priority == 1) {
			cornerRadius = 0;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		
        // A height of 48 with a radius of 8 gives a rectangle down to 56, so the lower rounding
        // falls outside the view.
        final RectF oval = new RectF(0, 0, getWidth(), getHeight()+cornerRadius);
		// color must come from the (context, color, priority) constructor and be accepted by
		// Color.parseColor; the gradient runs from the top to the view height, and MIRROR reflects
		// it back in the extra strip below.
		paint.setShader(new LinearGradient(0, 0, 0, getHeight(),
				Color.parseColor(color), CommonUtils.darkenColor(Color.parseColor(color)),
        		Shader.TileMode.MIRROR));		
		canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);	
		
		canvas.save();
		canvas.restore();
		
	}	

}
