package com.evvivel.android.activity;

import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.DemoUtils;

/**
 * The demo's receipt: a sample of what the client gets by email after paying. Done returns to the
 * demo's success screen.
 */
public class DemoReceiptSampleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_receipt_sample);
        getActionBar().hide();
        DemoUtils.bindDisclaimerView(this);
    }

    public void onDoneClick(View view) {
        trackClick(view);
        finish();
    }
}
