/*
 * Count badge that sits in a corner of an anchor LorleVexButton. Each count update resizes the
 * anchor's layout params by the badge radius to make room, then shows or hides the badge. The
 * gravity inside the FrameLayout parent is reapplied from the corner name on every draw. The
 * corner defaults to "left_top", and only the constructor taking a button sets the anchor that
 * updateCount uses.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlevex.widget.LorleVexBadge;
import com.lorlevex.widget.LorleVexButton;

public final class Badge extends LorleVexBadge {

    private LorleVexButton  anchorButton;
    private String        corner                  = "left_top";
    private boolean       badgeVisible            = true;

    public Badge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Badge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Badge(Context context, LorleVexButton anchorButton) {
        super(context);
        this.anchorButton = anchorButton;
        setVisibility(View.GONE);
    }

    /**
     * The badge shows only when the update is animated, badges are enabled and count > 0;
     * otherwise the anchor returns to its exact layout size and the badge is hidden. Height grows
     * by radius unless the corner is "left" or "right", and width grows unless it is "top" or
     * "bottom". Example: "top" grows only the height, while "left_top" grows both.
     */
    @Override
    public final void updateCount(int count, boolean animated) {
        super.updateCount(count, animated);
        if (animated && badgeVisible && count > 0) {
            ViewGroup.LayoutParams params = anchorButton.getLayoutParams();
            if (!corner.equals("left") && !corner.equals("right")) {
                params.height = anchorButton.getLayoutSize().y + radius;
            }
            if (!corner.equals("top") && !corner.equals("bottom")) {
                params.width = anchorButton.getLayoutSize().x + radius;
            }
            anchorButton.setLayoutParams(params);
            setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams params = anchorButton.getLayoutParams();
            params.height = anchorButton.getLayoutSize().y;
            params.width = anchorButton.getLayoutSize().x;
            anchorButton.setLayoutParams(params);
            setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The cast assumes the parent is a FrameLayout; an unrecognised corner name leaves the
        // gravity as it was.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
        if (corner.equals("left_top")) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else if (corner.equals("right_top")) {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else if (corner.equals("left_bottom")) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else if (corner.equals("right_bottom")) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else if (corner.equals("top")) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (corner.equals("right")) {
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
        } else if (corner.equals("bottom")) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else if (corner.equals("left")) {
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        }
        super.onDraw(canvas);
    }

    /**
     * Any string is accepted; it takes effect at the next updateCount and draw.
     */
    public final void setBadgeCorner(String corner) {
        this.corner = corner;
    }

    public final void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
    }

}
