/*
 * Keeps one process-wide timestamp in milliseconds, which stays zero until the first update.
 */
package com.lorlevex.util;

public final class TimeTracker {

    private static long lastTime = 0;

    public static long getLastTime() {
        return lastTime;
    }

    public static void updateLastTime() {
        lastTime = System.currentTimeMillis();
    }
}
