/*
 * Demo amount entry: the currency is fixed to USD, the invoice total is 1, validateAmount returns
 * null for every amount, and checkout opens DemoCheckoutActivity with a payment context built from
 * the entered amount. Each digit press slides the disclaimer out in the portrait direction.
 */
package com.evvivel.android.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.view.DemoDisclaimerView;

import java.math.BigDecimal;

public class DemoPaymentAmountActivity extends PaymentAmountActivity {

    @Override
    protected BigDecimal getInvoiceTotal() {
        return new BigDecimal(1);
    }

    @Override
    protected Class<? extends CheckoutActivity> getCheckoutActivityClass() {
        return DemoCheckoutActivity.class;
    }

    @Override
    public void onDigitPressed(String digit) {
        super.onDigitPressed(digit);
        DemoDisclaimerView disclaimerView = (DemoDisclaimerView) findViewById(R.id.disclaimer_view);
        disclaimerView.setDirection(DemoDisclaimerView.Orientation.Portrait);
        disclaimerView.slideOut();
    }

    @Override
    public void onClickCheckout(View view) {

        onViewClicked(view);
        Intent intent = new Intent(this, getCheckoutActivityClass());

        BigDecimal enteredAmount = amountText.getAmount();

        // The entered amount goes in next to the fixed total of 1, with a fixed demo address as
        // the last argument.
        PaymentContext paymentContext = new PaymentContext(getInvoiceTotal(),
                enteredAmount, getCurrencyCode(), "demoInvoice@invoice.example");
        // The key must match the one CheckoutActivity reads, or checkout finishes immediately.
        intent.putExtra("extra_payment_context", paymentContext);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoUtils.bindDisclaimerView(this);
    }

    @Override
    protected String getCurrencyCode() {
        return "USD";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.demo_payment_amount;
    }

    @Override
    protected String validateAmount(BigDecimal amount) {
        return null;
    }
}
