package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

import app.device.ResponseKey;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides functionality to write log statements
 *
 * @see ResponseKey
 */
public final class LogUtils {
    /**
     * Logging is on until disabled, and the switch is static, so it applies to every caller in the
     * process.
     */
    private static boolean loggingEnabled = true;

    /**
     * Enables/Disables logging
     *
     * @param enable When this is true then only logs will be written; otherwise there is no logging.
     */
    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    /**
     * Tells if log is enabled or not.
     *
     * @return Returns true if logging enabled else false
     */
    public static boolean isEnabled() {
        return loggingEnabled;
    }

    /**
     * Writes the output to log.
     *
     * @param tag Tag for the log
     * @param msg Message to be logged.
     */
    public static void write(final String tag, final String msg) {
        // A null tag or message is dropped without any output.
        if ((loggingEnabled) && (null != tag) && (null != msg)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Writes the output to log.
     *
     * @param tag    Tag for the log
     * @param params Collection of values to be logged as a string.
     * @see ResponseKey
     */
    public static void write(final String tag, final Map<ResponseKey, Object> params) {
        if (null == params) return;
        StringBuilder sb = new StringBuilder();
        Iterator iter = params.keySet().iterator();
        sb.append("{\n");
        ResponseKey key;
        while (iter.hasNext()) {
            key = (ResponseKey) iter.next();
            // Pairs with a null key or a null value are left out, so only complete entries reach
            // the log.
            if ((null != key) && (null != params.get(key))) sb.append(key.toString() + ":" + params.get(key).toString() + "\n");
        }
        // Each entry already ends with a newline, so an empty map logs "{\n\n}".
        sb.append("\n}");
        LogUtils.write(tag, sb.toString());
    }

    /**
     * Writes the output to log.
     *
     * @param tag    Tag for the log
     * @param params Collection of values to be logged as a string.
     */
    public static void write(final String tag, final HashMap<String, String> params) {
        if (null == params) return;
        StringBuilder sb = new StringBuilder();
        Iterator iter = params.keySet().iterator();
        sb.append("{\n");
        String key;
        while (iter.hasNext()) {
            key = (String) iter.next();
            // A null value shows as "null" through string concatenation, unlike the ResponseKey
            // overload, which drops it.
            sb.append(key.toString() + ":" + params.get(key) + "\n");
        }
        sb.append("\n}");
        LogUtils.write(tag, sb.toString());
    }

    /**
     * Writes the output to log.
     *
     * @param tag Tag for the log
     * @param e   Exception which is to be logged.
     */
    public static void write(final String tag, final Exception e) {
        if (null == e) return;
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String msg = sw.toString();
        // Exceptions are logged at warning level; the other overloads log at debug level.
        if ((loggingEnabled) && (null != tag) && (null != msg)) {
            Log.w(tag, msg);
        }
    }
}
