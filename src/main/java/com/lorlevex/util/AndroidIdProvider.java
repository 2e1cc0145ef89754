/*
 * Reads the device's ANDROID_ID from secure system settings through the given context's content
 * resolver.
 */
package com.lorlevex.util;

import android.content.Context;
import android.provider.Settings;

public final class AndroidIdProvider {
    
    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
}
