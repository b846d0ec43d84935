/*
 * When run, refreshes the activity reached through the host callback's parent.
 */
package com.evvivel.android.activity;

class ContainerRefreshRunnable implements Runnable {
    final ContainerRefreshCallback host;

    ContainerRefreshRunnable(ContainerRefreshCallback host) {
        this.host = host;
    }
    
    @Override
    public void run() {
        host.parent.activity.refresh();
    }
}
