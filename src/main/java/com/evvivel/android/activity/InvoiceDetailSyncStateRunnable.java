/*
 * Carries one sync state event into the invoice detail activity's fields and its registered
 * listeners.
 */
package com.evvivel.android.activity;

import app.state.SyncStateEvent;

/**
 * Applies the new sync state, reloads the invoice once syncing has stopped
 * and notifies the registered callbacks.
 */
class InvoiceDetailSyncStateRunnable implements Runnable {
    final InvoiceDetailActivity activity;
    final SyncStateEvent        state;

    InvoiceDetailSyncStateRunnable(InvoiceDetailActivity activity, SyncStateEvent state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        activity.isSyncing = state.isActive();
        // Every event, active or not, clears the stored payment context.
        activity.paymentContext = null;

        // The reload is skipped while syncing is still active, or when no invoice is loaded yet.
        if(!state.isActive() && activity.invoice != null) {
            activity.reloadInvoice();
            activity.refreshViews();
        }
        if(activity.callbacks != null) {
            for(InvoiceDetailActivity.InvoiceCallback callback : activity.callbacks) {
                // Each callback gets the active flag, so true means syncing continues and false
                // means it has stopped.
                callback.onComplete(state.isActive());
            }
        }
    }
}
