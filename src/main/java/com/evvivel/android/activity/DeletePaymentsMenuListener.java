/*
 * Action-sheet item that asks the user to confirm deleting an invoice's payments. It does so only
 * for an online session that also has a network connection.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.view.ActionDialog.ActionItemListener;

class DeletePaymentsMenuListener implements ActionItemListener {
    final InvoiceDetailActivity activity;

    DeletePaymentsMenuListener(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);

        // An offline session gets no dialog and no toast, so the click does nothing beyond the
        // common handling.
        if (activity.getSession().isOnline()) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                activity.confirmDeletePayments();
            }
            else {
                // An online session without network is told so instead of seeing the confirmation.
                activity.showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
            }
        }
    }
}
