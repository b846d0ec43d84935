/*
 * Static wrappers around android.util.Log that write error, warning and info messages only when
 * Log.isLoggable allows the tag at that level. Overloads without a tag use "Accounting". Debug and
 * verbose calls are accepted but write nothing. buildTag and tagFor build per-class tags of the
 * form "Accounting.<name>", shortening the name so that the whole tag stays within 23 characters.
 */
package com.evvivel.android.util;

import android.util.Log;

public class AppLog {
    /**
     * buildTag subtracts this from 23 to get the longest name kept whole: 23 - 11 = 12.
     */
    private static final int MAX_TAG_OFFSET = 11;

    public static void logError(String message) {
        logError("Accounting", message);
    }

    public static void logError(String tag, String message) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message);
        }
    }

    public static void logError(String message, Throwable out) {
        logError("Accounting", message, out);
    }

    public static void logError(String tag, String message, Throwable out) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, out);
        }
    }

    public static void logWarning(String message) {
        logWarning("Accounting", message);
    }

    public static void logWarning(String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void logWarning(String message, Throwable out) {
        logWarning("Accounting", message, out);
    }

    public static void logWarning(String tag, String message, Throwable out) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message, out);
        }
    }

    public static void logInfo(String message) {
        logInfo("Accounting", message);
    }

    public static void logInfo(String tag, String message) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String message) {
        logDebug("Accounting", message);
    }

    public static void logDebug(String tag, String message) {
        // Debug logging is disabled.
    }

    public static void logVerbose(String message) {
        logVerbose("Accounting", message);
    }

    public static void logVerbose(String tag, String message) {
        // Verbose logging is disabled.
    }

    public static void logVerbose(String message, Throwable out) {
        logVerbose("Accounting", message, out);
    }

    public static void logVerbose(String tag, String message, Throwable out) {
        // Verbose logging is disabled.
    }

    public static String buildTag(String tag) {
        // Example: "ProvinceValidator" has 17 characters, more than 12, so only its first 11
        // ("ProvinceVal") are kept, giving "Accounting.ProvinceVal" (22 characters).
        if (tag.length() > (23 - MAX_TAG_OFFSET)) {
            return "Accounting." + tag.substring(0, 23 - MAX_TAG_OFFSET - 1);
        }

        // Names of 12 characters or fewer are kept whole, so the tag is at most 23 characters.
        return "Accounting." + tag;
    }

    /**
     * Only the simple name is used, so classes with the same simple name in different packages get
     * the same tag.
     */
    public static String tagFor(Class cls) {
        return buildTag(cls.getSimpleName());
    }
}
