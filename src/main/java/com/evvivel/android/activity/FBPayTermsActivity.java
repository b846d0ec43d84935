package com.evvivel.android.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.evvivel.android.R;

/**
 * The terms of card payments, shown before a card gateway is first offered on an invoice;
 * accepting them is remembered ("paymentTermsShown").
 */
public class FBPayTermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbpay_terms);
        getActionBar().setTitle(R.string.card_payment_terms_title);
    }

    public void onClickAccept(View view) {
        onViewClicked(view);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("paymentTermsShown", true).apply();
        finish();
    }
}
