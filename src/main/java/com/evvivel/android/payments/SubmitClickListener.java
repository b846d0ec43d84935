/*
 * On submit, hides the keyboard, replaces any progress dialog with the processing message, and
 * starts a payment with the terminal's card data, sending results back to the terminal.
 */
package com.evvivel.android.payments;

import android.view.View;

import com.evvivel.android.R;

class SubmitClickListener implements View.OnClickListener {
    final VirtualTerminalActivity terminal;

    SubmitClickListener(VirtualTerminalActivity terminal) {
        this.terminal = terminal;
    }

    @Override
    public void onClick(View view) {
        VirtualTerminalActivity t = this.terminal;
        t.hideKeyboard(view);

        // Dismissing first nulls the field, so `showProgress` creates a fresh dialog.
        t.dismissProgress();
        t.showProgress(t.getString(R.string.payment_processing));
        t.paymentController.startWithReader(t.paymentContext, t.createCardPaymentRequest(), this.terminal);
    }
}
