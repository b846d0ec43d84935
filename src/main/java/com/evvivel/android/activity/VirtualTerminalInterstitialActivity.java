/*
 * Interstitial screen placed before the virtual terminal that reads a payment context from its
 * launching intent and either closes or forwards it to VirtualTerminalActivity.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.payments.PaymentContext;
import com.evvivel.android.payments.VirtualTerminalActivity;

public class VirtualTerminalInterstitialActivity extends BaseActivity {

    protected PaymentContext paymentContext;

    /**
     * Both handlers finish this screen, so it does not stay on the back stack after either choice.
     */
    public void onCloseTapped(View v) {
        onViewClicked(v);
        finish();
    }

    public void onContinueTapped(View v) {
        onViewClicked(v);
        Intent intent = new Intent(this, VirtualTerminalActivity.class);
        // The context is passed under the same extra key it was read from.
        intent.putExtra("extra_payment_context", paymentContext);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virtual_terminal_interstitial_activity);

        paymentContext = (PaymentContext) getIntent().getParcelableExtra("extra_payment_context");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

}
