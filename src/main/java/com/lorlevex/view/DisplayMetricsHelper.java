/*
 * Supplies density-dependent sizes through one lazily created shared instance. Every getter goes
 * through getMetrics, which refreshes a single cached DisplayMetrics from the default display and
 * switches on its densityDpi. Low, medium and high densities get their own values, and every other
 * density, xhigh included, falls to the default branch.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayMetricsHelper {
    /**
     * Looked up from the first context passed to getMetrics and kept for later calls, whatever
     * context they pass.
     */
    private WindowManager windowManager;
    private DisplayMetrics metrics;
    private static DisplayMetricsHelper instance;

    private DisplayMetricsHelper() {
    }

    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to obtain an instance.
     */
    public static DisplayMetricsHelper getInstance() {
        if (instance == null) {
            instance = new DisplayMetricsHelper();
        }
        return instance;
    }

    /**
     * Refills the same DisplayMetrics object on every call and returns it, so a caller holding an
     * earlier result sees its values overwritten by later calls.
     */
    public DisplayMetrics getMetrics(Context context) {
        if (metrics == null) {
            metrics = new DisplayMetrics();
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public int getHeaderHeight(Context context) {
        switch (getMetrics(context).densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 34;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 44;
            case DisplayMetrics.DENSITY_HIGH:
                return 60;
            default:
                return 88;
        }
    }

    public int getCornerRadius(Context context) {
        switch (getMetrics(context).densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 0;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 15;
            default:
                return 20;
        }
    }

    public int getCloseSize(Context context) {
        switch (getMetrics(context).densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 30;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 30;
            case DisplayMetrics.DENSITY_HIGH:
                return 40;
            default:
                return 60;
        }
    }

    public Point getButtonSize(Context context) {
        Point point = new Point();
        switch (getMetrics(context).densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                point.y = 35;
                point.x = 46;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                point.y = 35;
                point.x = 46;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                point.y = 45;
                point.x = 60;
                break;
            // The xhigh case and the default branch produce the same 80 by 60 point.
            case DisplayMetrics.DENSITY_XHIGH:
                point.y = 60;
                point.x = 80;
                break;
            default:
                point.y = 60;
                point.x = 80;
                break;
        }

        return point;
    }
}
