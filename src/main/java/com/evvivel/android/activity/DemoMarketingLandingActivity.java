/*
 * Demo landing screen on top of the hero interstitial: onCreate fills in the image, title,
 * description and button resources, and the confirmation button opens the demo invoice and closes
 * this screen.
 */
package com.evvivel.android.activity;

import android.os.Bundle;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.util.DemoUtils;

public class DemoMarketingLandingActivity extends HeroInterstitialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        imageResId = R.drawable.checkout_swipe;
        titleResId = R.string.demo_marketing_landing_page_title;
        descriptionResId = R.string.demo_marketing_landing_page_description;
        buttonResId = R.string.demo_marketing_landing_cta;

        // The resource ids are assigned before the base onCreate runs, so they are in place when
        // it executes.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfirmationTapped(View view) {
        trackClick(view);
        DemoUtils.openDemoInvoice(this);
        finish();
    }
}
