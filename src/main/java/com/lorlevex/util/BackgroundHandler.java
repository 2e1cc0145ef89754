/*
 * Receives drawables posted by IconLoader and sets each one as the background of a single view,
 * running on the handler's thread.
 */
package com.lorlevex.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BackgroundHandler extends Handler {
    
    final IconCache cache;
    final View view;
    
    BackgroundHandler(IconCache cache, View view) {
        this.cache = cache;
        this.view = view;
    }
    
    @Override
    public final void handleMessage(Message message) {
        Drawable drawable = (Drawable) message.obj;
        // A failed load posts null, which leaves the current background unchanged.
        if (drawable != null) {
            view.setBackgroundDrawable(drawable);
        }
    }
}
