/*
 * Shared behaviour for the payment-success screens: opening the invoice detail with the current
 * PaymentContext, and a receipt flow. In that flow a dialog collects an email, the Send listener
 * gets a validator for it, and sendReceipt posts the request through the card app client with an
 * EmailReceiptCallback. paymentContext is set by subclasses and set again by
 * showEmailReceiptDialog.
 */
package com.evvivel.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evvivel.android.R;
import com.evvivel.android.payments.PaymentContext;
import com.evvivel.android.util.TextFieldValidator;
import com.evvivel.android.view.MessageDialog;
import com.evvivel.services.http.CardAppHttp;

public class PaymentSuccessBaseActivity extends BaseActivity {
    protected PaymentContext paymentContext;

    void openInvoiceDetail() {
        // The context is passed on under the same extra key it arrived with,
        // extra_payment_context.
        Intent invoiceDetailActivityIntent = new Intent(this, InvoiceDetailActivity.class);
        invoiceDetailActivityIntent.putExtra("extra_payment_context", paymentContext);
        startActivity(invoiceDetailActivityIntent);
    }

    void showEmailReceiptDialog() {
        receiptDialog = new MessageDialog(this, R.style.CustomEmailReceiptTitleDialog);
        // Re-read from the intent so the dialog uses the context this activity was started with.
        paymentContext = (PaymentContext) getIntent().getParcelableExtra("extra_payment_context");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.enter_email_dialog, null);

        receiptDialog.setContentView(layout);
        receiptDialog.setTitle(R.string.email_receipt_dialog_title);

        EditText email = (EditText) layout.findViewById(R.id.email_address);
        // Prefilled with the payment's accountId; the user can edit it before sending.
        email.setText(paymentContext.accountId);
        TextFieldValidator validator = new TextFieldValidator(email, errorIcon,
                getResources().getString(R.string.email_address_error));

        // The Send button gets the validator and the email field; Cancel gets a
        // PaymentSuccessDismissListener.
        receiptDialog.setPositiveButton(getString(R.string.send), new EmailReceiptClickListener(this, validator, email));
        receiptDialog.setNegativeButton(getString(R.string.cancel), new PaymentSuccessDismissListener(this));
        receiptDialog.show();
    }

    /**
     * The receipt is identified by the payment's transaction id and invoice id. The gateway value
     * comes from default preferences under "cardAppGatewayId" and is null if it was never stored.
     */
    void sendReceipt(String email, DialogInterface dialog) {
        CardAppHttp.SendReceiptRequest sendReceiptRequest =
                new CardAppHttp.SendReceiptRequest(paymentContext.transactionId, paymentContext.invoiceId, email);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String gatewayURL = prefs.getString("cardAppGatewayId", null);

        // The request and gateway value go to the card app client; EmailReceiptCallback is given
        // this activity and the dialog.
        getAppComponent().getCardAppClient().sendReceipt(gatewayURL, sendReceiptRequest, new EmailReceiptCallback(this, dialog));
    }

    void showEmailError() {
        showErrorMessage(getString(R.string.email_address_error));
    }

    void hideProgress() {
        // Clears the window's indeterminate progress indicator.
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * The receipt ends the payment: on to the invoice.
     */
    void onReceiptSent() {
        openInvoiceDetail();
    }

    /**
     * Holds the latest receipt dialog; each call of showEmailReceiptDialog replaces it with a new
     * one.
     */
    private MessageDialog receiptDialog;
}
