/*
 * Turns the shown expense into a new invoice. When sync is enabled and the network is up, it
 * builds an invoice holding the expense and opens the invoice editor with it.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.model.InvoiceEstimateBase;
import com.evvivel.android.util.NetworkUtils;
import com.evvivel.android.view.ActionDialog;

class ExpenseDetailInvoiceClickListener implements ActionDialog.ActionItemListener {
    final ExpenseDetailActivity activity;

    ExpenseDetailInvoiceClickListener(ExpenseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view) {
        activity.onActionItemClick(view);
        // There are three cases. With sync on and a network it builds the invoice; with sync on
        // and no network it shows a short denial toast; with sync off nothing happens after the
        // click is handled.
        if(activity.getSession().isSyncEnabled() && NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            // The new invoice takes the session's current staff id and currency code, the
            // expense's billable party as client, and the expense itself as a line.
            InvoiceEstimateBase generatedInvoice = new Invoice(activity.getContentResolver(), activity.getSession().getCurrentStaffId(), activity.getSession().getCurrencyCode());
            generatedInvoice.setClient(activity.expense.getBillable(activity.getContentResolver()));
            generatedInvoice.addExpenseLine(activity.getContentResolver(), activity.expense);

            Intent intent = new Intent(activity, InvoiceEditActivity.class);
            intent.putExtra("generate_invoice", generatedInvoice);
            // The prepared invoice goes to the editor as an extra, and the result comes back under
            // request code 1.
            activity.startActivityForResult(intent, 1);
        } else if(activity.getSession().isSyncEnabled() && !NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            activity.showToast(R.string.convert_to_invoice_denied, Toast.LENGTH_SHORT);
        }
    }
}
