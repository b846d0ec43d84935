/*
 * Payment-success screen that reads the PaymentContext from the extra_payment_context intent extra
 * and ignores the back button. It lets the user either open the receipt email dialog or go on to
 * the invoice detail through the shared base methods.
 */
package com.evvivel.android.activity;

import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.payments.PaymentContext;

public class PaymentSuccessActivity extends PaymentSuccessBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        paymentContext = (PaymentContext) getIntent().getParcelableExtra("extra_payment_context");
    }

    @Override
    public void onBackPressed() {
        // User shouldn't be able to leave this screen
    }

    public void onEmailReceiptClick(View v) {
        onViewClicked(v);
        showEmailReceiptDialog();
    }

    public void onAllDoneClick(View v) {
        onViewClicked(v);
        openInvoiceDetail();
    }

    public int getLayoutId() {
        return R.layout.payment_success_activity;
    }
}
