/*
 * Receives the server id found for an invoice or estimate. It closes the progress dialog, stores
 * the id on the detail activity, and opens the email editor with that id and the reload flag.
 */
package com.evvivel.android.activity;

import android.app.ProgressDialog;

import com.evvivel.android.util.ServerIdLookup;

class InvoiceEstimateResultListener implements ServerIdLookup.ServerIdListener {
    final InvoiceEstimateBaseDetailActivity host;
    final ProgressDialog dialog;
    final boolean reload;

    InvoiceEstimateResultListener(InvoiceEstimateBaseDetailActivity host, ProgressDialog dialog, boolean reload) {
        this.host = host;
        this.dialog = dialog;
        this.reload = reload;
    }
    
    @Override
    public void onServerId(Integer serverId) {
        dialog.dismiss();
        host.setModelId(serverId);
        host.openEmailEditor(host.getModelId(), reload);
    }
}
