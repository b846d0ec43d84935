/*
 * Callback for the card reader sync started from the invoice detail screen; it holds the progress
 * dialog shown during the sync so either outcome can deal with it.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import app.core.data.state.SyncFailedEvent;
import app.task.CardReaderSyncTask;

import com.evvivel.android.global.EvviVelApplication;

class InvoiceDetailDownloadCallback implements CardReaderSyncTask.Callback {
    final InvoiceDetailActivity activity;
    final ProgressDialog dialog;

    InvoiceDetailDownloadCallback(InvoiceDetailActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        activity.onInvoiceLoaded(dialog);
    }

    @Override
    public void onFailure() {
        dialog.dismiss();

        // Failure is reported as a SyncFailedEvent on the application event bus.
        EvviVelApplication.getInstance().getEventBus().post(new SyncFailedEvent());
    }
}
