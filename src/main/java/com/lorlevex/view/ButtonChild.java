/*
 * Paints the tab shape in the parent button's colour and size, then draws its own text over it. A
 * click checks the network and the app key, then starts an AdLoadTask. The global LorleVexState
 * gates loads: a click proceeds only while it is ENABLED and sets it to DISABLED first.
 * Constructing any ButtonChild, an offline click, a failed stats request or a timeout sets it back
 * to ENABLED.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lorlevex.ConfigException;
import com.lorlevex.EnabledState;
import com.lorlevex.LorleVexState;
import com.lorlevex.model.TabPosition;
import com.lorlevex.task.AdLoadTask;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.widget.LorleVexButton;

/**
 * A transparent button drawn as the tab shape of a LorleVexButton. A click starts an ad load.
 */
public final class ButtonChild extends Button implements View.OnClickListener {

    private Context context;
    private LorleVexButton lorleVexButton;

    public ButtonChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setUp();
        setOnClickListener(this);
    }

    public ButtonChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setUp();
        setOnClickListener(this);
    }

    /**
     * This is the only constructor that sets lorleVexButton. onClick and onDraw both read it.
     */
    public ButtonChild(Context context, LorleVexButton lorleVexButton) {
        super(context);
        this.context = context;
        this.lorleVexButton = lorleVexButton;
        setOnClickListener(this);
        setUp();
    }

    private void setUp() {
        setBackgroundColor(Color.TRANSPARENT);
        // Each construction re-enables the shared state, even if a load from another button is
        // still running.
        LorleVexState.setState(EnabledState.ENABLED);
    }

    @Override
    public final void onClick(View v) {
        // When offline, the button hides itself and leaves the state enabled, so a later click can
        // try again.
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            setVisibility(View.GONE);
            LorleVexState.setState(EnabledState.ENABLED);
        } else {
            // without an app key only test mode may go on
            if (lorleVexButton.getAppKey() == null
                    || "".equals(lorleVexButton.getAppKey())) {
                // A non-test button without a key shows a short toast and ends the click, with no
                // state change and no load.
                if (!lorleVexButton.isTest()) {
                    new ConfigException("app_key attribute is required");
                    Toast.makeText(getContext(),
                            "app_key attribute is required", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (EnabledState.ENABLED.equals(LorleVexState.getState())) {
                // The state is disabled before the task is created, so further clicks are ignored
                // until something sets it back to ENABLED.
                LorleVexState.setState(EnabledState.DISABLED);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The rotation of the default display is passed to the task along with the
                // button's settings.
                int orientation = windowManager.getDefaultDisplay().getOrientation();

                AdLoadTask adLoadTask = AdLoadTask.create(getContext(),
                        lorleVexButton,
                        lorleVexButton.isTest(),
                        lorleVexButton.getHeaderColor(),
                        lorleVexButton.getType(),
                        orientation);
                // execute is skipped if the task returned by create is already running.
                if (!adLoadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    adLoadTask.execute(new String[] { lorleVexButton.getAppKey() });
                }
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Padding is cleared on every draw so the text layout draws from the view origin.
        setPadding(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        paint.setColor(Color.parseColor(lorleVexButton.getColor()));

        // The size is copied from lorleVexButton on every draw.
        Point point = lorleVexButton.getLayoutSize();
        this.getLayoutParams().height = point.y;
        this.getLayoutParams().width = point.x;

        int height = this.getLayoutParams().height;
        int width = this.getLayoutParams().width;

        RectF rect;
        // The rectangle overshoots the view by 10 px on the tab's side, so the corners on that
        // side are clipped and only the opposite corners stay round. Example: BOTTOM with a 100 x
        // 40 size gives (0, 0, 100, 50).
        if (TabPosition.TOP.equals(lorleVexButton.getType())) {
            rect = new RectF(0, -10, width, height);
        } else if (TabPosition.BOTTOM.equals(lorleVexButton.getType())) {
            rect = new RectF(0, 0, width, height + 10);
        } else if (TabPosition.RIGHT.equals(lorleVexButton.getType())) {
            rect = new RectF(0, 0, width + 10, height);
        } else if (TabPosition.LEFT.equals(lorleVexButton.getType())) {
            rect = new RectF(-10, 0, width, height);
        } else  {
            rect = new RectF(0f, 0f, width, height);
        }

        // The fill and the 3 px black stroke use the same rectangle inset by 1 px; the stroke is
        // drawn second so it lies on top of the fill.
        RectF insetRect = new RectF(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1);
        int roundRectCorner = 10;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(insetRect, roundRectCorner, roundRectCorner, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);

        int strokeWidth = 3;
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(insetRect, roundRectCorner, roundRectCorner, paint);
        canvas.save();

        // super.onDraw is not called, so the text layout is drawn by hand over the shape; it is
        // null until the text has been laid out.
        if (getLayout() != null) {
            getLayout().draw(canvas);
        }

        canvas.restore();
    }

}
