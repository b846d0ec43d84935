package com.evvivel.android.sync;

import com.evvivel.android.util.FreshLog;

/**
 * Installed as the process-wide default: an uncaught exception is logged and handed on to the
 * default handler that was in place before.
 */
class SyncExceptionHandler implements Thread.UncaughtExceptionHandler {

    final SyncAdapter syncAdapter;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    SyncExceptionHandler(SyncAdapter syncAdapter) {
        this.syncAdapter = syncAdapter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        FreshLog.logError(FreshLog.tagFor(SyncAdapter.class), "Uncaught exception in " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
