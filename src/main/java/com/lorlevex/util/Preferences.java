/*
 * Wraps the app's default SharedPreferences behind static getters and setters for the viewer
 * token, app key, colors and numeric settings. The constructor fills the shared static field, so
 * one instance must be created before any static method is used, or those methods fail on a null
 * reference; a later construction replaces the field for all callers.
 */
package com.lorlevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {
    
    private static SharedPreferences prefs;
    
    public Preferences(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }
    
    public static  String getViewerToken() {
        return getString("viewer_token", "");
    }
    
    private static String getString(String tag, String defaultValue) {
        return prefs.getString(tag, defaultValue);
    }
    
    public static void setViewerToken(String viewerToken) {
        putString("viewer_token", viewerToken);
    }
    
    public static String getAppKey() {
        return getString("app_key", "");
    }
    
    public static void setAppKey(String appKey) {
        putString("app_key", appKey);
    }
    
    private static void putString(String tag, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(tag, value);
        // commit writes synchronously, so the value is stored when the setter returns.
        editor.commit();
    }
    
    public static int getPreloadType() {
        return getInt("preload_type");
    }
    
    public static void setButtonColor(String buttonColor) {
        putString("button_color", buttonColor);
    }
    
    public static String getButtonColor() {
        // Button and header colors fall back to the same hex color when unset.
        return getString("button_color", "#9e0b0f");
    }
    
    public static void setHeaderColor(String headerColor) {
        putString("header_color", headerColor);
    }
    
    private static int getInt(String tag) {
        // Missing integer settings, preload_type and server_id alike, read as 2.
        return prefs.getInt(tag, 2);
    }

    public static String getHeaderColor() {
        return getString("header_color", "#9e0b0f");
    }

    public static String getBackgroundColor() {
        return getString("background_color", "#ff58595b");
    }
    
    public static int getServerId(){
       return getInt("server_id");
    }
}
