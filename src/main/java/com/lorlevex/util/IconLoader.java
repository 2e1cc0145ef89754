/*
 * Runs one icon load on a background thread, which keeps disk and network work off the thread that
 * owns the handler, then posts the drawable to that handler as a message with what set to 1.
 */
package com.lorlevex.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class IconLoader extends Thread {

    final IconCache cache;
    final ButtonIcon image;
    final View view;
    final String text;
    final boolean flag;
    final Handler handler;
    
    IconLoader(IconCache cache, ButtonIcon image, View view, Handler handler) {
        this.cache = cache;
        this.image = image;
        this.view = view;
        this.text = null;
        this.flag = false;
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        Drawable drawable = null;
        if (ButtonIcon.BTN_ROTATING.equals(image)) {
            // The rotating button needs both the normal and the flipped overlay loaded
            drawable = cache.loadDrawable(view.getContext(), ButtonIcon.BTN_SQUARE_45);
            // The flipped overlay's drawable is discarded; the call only makes sure that icon is
            // loaded, downloading the archive if needed.
            cache.loadDrawable(view.getContext(), ButtonIcon.BTN_SQUARE_45_FLIP);
            
            // The view receives the plain 45x45 overlay as its background.
            Message message = handler.obtainMessage(1, drawable);
            handler.sendMessage(message);
        } else {
            drawable = cache.loadDrawable(view.getContext(), image);
            Message message = handler.obtainMessage(1, drawable);
            handler.sendMessage(message);
        }
    }
    
}
