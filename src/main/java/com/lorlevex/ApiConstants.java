/*
 * These are read at each request, so a later getInstance that switches servers redirects the calls
 * that follow.
 */
package com.lorlevex;

/**
 * Backend URLs, set by LorleVex.getInstance for the selected server.
 */
public final class ApiConstants {
	public static String mobileUrl;
	public static String dashboardUrl;
	public static String inboxUrl;
	public static String hitsUrl;
}
