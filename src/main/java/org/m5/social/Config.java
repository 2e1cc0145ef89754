package org.m5.social;

/**
 * <p>Title: Config interface</p>
 * <p>Description: This class contains app configuration constants,
 * like the api key and the other settings</p>
 *
 */

public interface Config {
    
    /**
     * Compile-time constants are copied into the classes that use them, so changing a value needs
     * those classes recompiled too.
     */
    public static final String PREFS_NAME = "org.m5.r";
    
    /**
     * Preferences properties
     */
    public static final String PREF_ACCOUNT_NAME = "accountName";
    public static final String PREF_TOKEN = "accessToken";
    /**
     * Key strings must stay distinct so that no two settings share one stored entry.
     */
    public static final String PROFILE_ID = "profileId";
    public static final String PROFILE_IMAGE = "profileImage";
    public static final String PROFILE_NAME = "profileName";
    

    /**
     * The key found in Google Developer Console.
     **/
    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * Constants for the Google+ Sign in
     **/
    public static final String ACCOUNT_TYPE = "com.google";
    
    /**
     * For plus.me()
     **/
    public static final String PLUS_ME_SCOPE =
            "oauth2:https://www.googleapis.com/auth/plus.me";
    
    /**
     * The URL to the Google plus application in Play Store
     **/
    public static final String GPLUS_URL = "market://details?id=com.google.android.apps.plus";

}
