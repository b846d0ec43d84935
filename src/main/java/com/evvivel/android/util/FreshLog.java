package com.evvivel.android.util;

/**
 * The app's logger under the name most of its classes use; the levels, tags and gating are
 * AppLog's.
 */
public class FreshLog extends AppLog {

    public static void logException(String tag, String message, Throwable e) {
        logError(tag, message, e);
    }

    public static void logMessage(String message) {
        logInfo(message);
    }
}
