/*
 * Action-dialog item listener that passes the tapped view to the client detail activity's click
 * handling, then opens the estimate editor for that client and waits for its result.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;

import com.evvivel.android.view.ActionDialog;

class ClientDetailNewEstimateListener implements ActionDialog.ActionItemListener {
    final ClientDetailActivity activity;

    ClientDetailNewEstimateListener(ClientDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);

        Intent invoiceIntent = new Intent(activity, EstimateEditActivity.class);
        // The editor receives the client's row id, so the new estimate starts with this client
        // set.
        invoiceIntent.putExtra("extra_client_id", activity.client.getRowId());
        // Request code 2 separates this result from the invoice editor's code 1.
        activity.startActivityForResult(invoiceIntent, 2);
    }
}
