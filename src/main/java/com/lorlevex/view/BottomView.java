/*
 * View that fills its whole area with a vertical gradient, from the colour in colorHex at the top
 * to a darkened version of it at the bottom. Only the constructor taking a colour string sets
 * colorHex, which onDraw parses twice on every draw.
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

public class BottomView extends View {

    private String colorHex;

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BottomView(Context context) {
        super(context);
    }

    public BottomView(Context context, String colorHex) {
        super(context);
        this.colorHex = colorHex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);

        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        // Example: "#FF0000" runs from full red at y = 0 to red at 0.65 brightness at the bottom
        // edge.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                Color.parseColor(colorHex),
                CommonUtils.darkenColor(Color.parseColor(colorHex)),
                Shader.TileMode.MIRROR));
        canvas.drawRect(rect, paint);
        canvas.save();

        canvas.restore();
    }

}
