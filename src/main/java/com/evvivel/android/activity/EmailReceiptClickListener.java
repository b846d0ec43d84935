/*
 * Send button of the email-receipt dialog. It validates the address field, then either reports the
 * error and focuses the field, or passes the trimmed address and the dialog to sendReceipt.
 */
package com.evvivel.android.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evvivel.android.util.FieldValidator;

class EmailReceiptClickListener implements DialogInterface.OnClickListener {
    final PaymentSuccessBaseActivity activity;
    final FieldValidator validator;
    final EditText emailEditText;

    EmailReceiptClickListener(PaymentSuccessBaseActivity activity,
            FieldValidator validator, EditText emailEditText) {
        this.activity = activity;
        this.validator = validator;
        this.emailEditText = emailEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!validator.validate()) {
            activity.showEmailError();
            // Focus on the invalid email field
            validator.focus();
        }
        else {
            // The address is trimmed so leading or trailing spaces are not sent with it.
            String emailAddress = emailEditText.getText().toString().trim();
            // The dialog is not dismissed here; it is handed on together with the address.
            activity.sendReceipt(emailAddress, dialog);
        }

    }
}
