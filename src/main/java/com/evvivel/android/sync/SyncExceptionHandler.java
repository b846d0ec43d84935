package com.evvivel.android.sync;

/**
 * Installed as the process-wide default, so any thread without its own handler ends silently.
 */
class SyncExceptionHandler implements Thread.UncaughtExceptionHandler {

    final SyncAdapter syncAdapter;

    SyncExceptionHandler(SyncAdapter syncAdapter) {
        this.syncAdapter = syncAdapter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // uncaught exceptions are ignored
    }
}
