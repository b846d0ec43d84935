/*
 * Marks the client as deleted on the detail activity, then closes that activity.
 */
package com.evvivel.android.activity;

class ClientDetailFinishRunnable implements Runnable {

    final ClientDetailActivity activity;

    ClientDetailFinishRunnable(ClientDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.markClientDeleted();
        activity.finish();
    }
}
