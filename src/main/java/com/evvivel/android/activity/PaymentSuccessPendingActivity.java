/*
 * Pending-payment screen that reuses the kyc_interstitial layout and hides the action bar. It
 * rewrites the title, description and both buttons: the connect button opens the receipt email
 * dialog and the skip button goes to the invoice detail. Back presses are ignored.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvivel.android.R;
import com.evvivel.android.payments.PaymentContext;
import com.evvivel.android.util.FreshLog;
import com.evvivel.android.view.FreshButtonView;

public class PaymentSuccessPendingActivity extends PaymentSuccessBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kyc_interstitial);

        paymentContext = (PaymentContext) getIntent().getParcelableExtra("extra_payment_context");
        // Without a context the error is logged and the invoice detail is opened; execution still
        // continues to initViews.
        if (paymentContext == null) {
            FreshLog.logError(TAG, "Required extra: EXTRA_PAYMENT_CONTEXT was not supplied.");
            openInvoiceDetail();
        }

        initViews();
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        TextView title = (TextView) findViewById(R.id.kyc_title);
        TextView description = (TextView) findViewById(R.id.kyc_description);
        Button connectButton = (FreshButtonView) findViewById(R.id.kyc_connect);
        Button laterButton = (Button) findViewById(R.id.kyc_skip);

        title.setText(R.string.payment_pending);

        // Built as HTML so the second string is bold; the space inside the b tag separates it from
        // the first part.
        description.setText(Html.fromHtml(getString(R.string.payment_pending_description_non_bold)
                + "<b> " + getString(R.string.payment_pending_description_bold) + "</b>"));

        // The layout's buttons are relabelled, so connect becomes the email-receipt action and
        // skip becomes all done.
        connectButton.setText(R.string.email_receipt);
        laterButton.setText(R.string.all_done);
    }

    @Override
    public void onBackPressed() {
        // User shouldn't be able to leave this screen
    }

    public void onClickConnect(View v) {
        onViewClicked(v);
        showEmailReceiptDialog();
    }

    public void onClickLater(View v) {
        onViewClicked(v);
        openInvoiceDetail();
    }
}
