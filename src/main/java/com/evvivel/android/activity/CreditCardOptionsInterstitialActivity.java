/*
 * Offers card payment options with three actions: close, get started and order a card reader. On
 * create the action bar is hidden and the illustration is dropped on lower-density screens. Get
 * started opens the ACH terms screen when the content resolver reports ACH enabled, and the
 * regular terms screen otherwise. Order card reader opens the feature tour. Neither action
 * finishes this screen.
 */
package com.evvivel.android.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.evvivel.android.R;
import com.evvivel.android.model.Gateway;
import com.evvivel.android.payments.CardReaderFeatureTourActivity;

public class CreditCardOptionsInterstitialActivity extends BaseActivity {

    private void hideImageOnSmallScreens() {
        int dpi = getResources().getDisplayMetrics().densityDpi;
        // The limit is inclusive: 240 dpi (DENSITY_HIGH) hides the image, while 320 dpi keeps it.
        if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            // Hide the illustration on smaller screens
            final View imageView = this.findViewById(R.id.payment_cc_methods_image);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public void onCloseTapped(View view) {
        // 'Close' anywhere finishes the activity
        this.onViewClicked(view);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.credit_card_options_interstitial);

        hideImageOnSmallScreens();

        ActionBar actionBar = this.getActionBar();
        // getActionBar can return null, for example under a theme without an action bar, so hide
        // is guarded.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void onGetStartedTapped(View view) {
        onViewClicked(view);

        Context context = this;

        if (Gateway.isAchEnabled(context.getContentResolver())) {
            // Show the FBPay ACH terms
            final Intent intent = new Intent(this, FBPayACHTermsActivity.class);
            this.startActivity(intent);

        } else {
            final Intent intent = new Intent(this, FBPayTermsActivity.class);
            this.startActivity(intent);
        }
    }

    public void onOrderCardReaderTapped(View view) {
        onViewClicked(view);

        final Intent intent = new Intent(this, CardReaderFeatureTourActivity.class);
        this.startActivity(intent);
    }

}
