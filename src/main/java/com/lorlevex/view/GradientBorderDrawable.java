/*
 * A `ShapeDrawable` that fills its shape with a vertical gradient from the fill color down to a
 * darkened fill color, then strokes a 2-pixel border in the stroke color. `fillPaint` copies the
 * drawable's own paint, and `strokePaint` copies `fillPaint` before switching to stroke style.
 * `onDraw` uses these two paints instead of the paint it is passed.
 */
package com.lorlevex.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.lorlevex.util.CommonUtils;

public final class GradientBorderDrawable extends ShapeDrawable {
	
	private final Paint strokePaint;
	private final Paint fillPaint;
	private int fillColor;
	private int strokeWidth;
	
	public GradientBorderDrawable(final Shape s, int fillColor, int strokeColor) {
		super(s);
		this.fillColor = fillColor;
		strokeWidth = 2;
		fillPaint = new Paint(getPaint());
		fillPaint.setColor(fillColor);
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		strokePaint.setColor(strokeColor);
	}
	
	@Override
	protected final void onDraw(final Shape shape, final Canvas canvas, final Paint paint) {
		// The gradient runs from y = 0 to the shape's height. `MIRROR` repeats it reflected beyond
		// that range.
		final Shader shader = new LinearGradient(0, 0, 0, shape.getHeight(),
			    fillColor,
			    CommonUtils.darkenColor(fillColor),
			    Shader.TileMode.MIRROR);
		
		fillPaint.setShader(shader);
		// The shape is stretched to the canvas clip's right and bottom edges before each draw.
		shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
		shape.draw(canvas, fillPaint);
		final Matrix matrix = new Matrix();
		// The full clip rectangle is mapped onto one inset by `strokeWidth / 2` = 1 pixel on each
		// side. For a 100×50 clip the target is (1,1)–(99,49), so a 2-pixel stroke centered on the
		// outline stays inside 0–100 by 0–50 instead of being half clipped.
		matrix.setRectToRect(new RectF(0f, 0f, canvas.getClipBounds().right, canvas.getClipBounds().bottom), new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getClipBounds().right - strokeWidth / 2, canvas.getClipBounds().bottom - strokeWidth / 2), Matrix.ScaleToFit.FILL);
		canvas.concat(matrix);
		shape.draw(canvas, strokePaint);   
    }	
}
