/*
 * Demo version of the payment success screen. It uses a demo layout, binds the demo disclaimer,
 * enlarges the All Done button's bottom margin and records in default shared preferences that the
 * card reader demo was completed. The email receipt button opens a sample receipt screen and All
 * Done opens the KYC interstitial; both log the click first.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.evvivel.android.R;
import com.evvivel.android.payments.DemoKYCInterstitialActivity;
import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.view.FreshButtonView;

public class DemoPaymentSuccessActivity extends PaymentSuccessActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoUtils.bindDisclaimerView(this);
        // Must follow super.onCreate, which inflates the layout that the button lookup searches.
        scaleAllDoneButtonMargin();

        //Mark that the card reader demo has been completed
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("hasCompletedCardReaderDemo", true);
        // commit writes the completion flag synchronously.
        editor.commit();
    }

    @Override
    public void onEmailReceiptClick(View view) {
        trackClick(view);
        startActivity(new Intent(this, DemoReceiptSampleActivity.class));
    }

    @Override
    public void onAllDoneClick(View view) {
        trackClick(view);
        startActivity(new Intent(this, DemoKYCInterstitialActivity.class));
    }

    private void scaleAllDoneButtonMargin(){
        View includedLayout = findViewById(R.id.payment_success_activity);
        // The button is looked up inside the included success layout; the cast fails if that view
        // is not a FreshButtonView.
        FreshButtonView allDoneButton = (FreshButtonView) includedLayout.findViewById(R.id.all_done_button);

        ViewGroup.MarginLayoutParams allDoneLayoutParams = (ViewGroup.MarginLayoutParams) allDoneButton.getLayoutParams();
        // The existing bottom margin is multiplied by five, e.g. 16 px becomes 80 px; a zero
        // margin stays zero. The params are set back and a layout requested so the new margin
        // takes effect.
        allDoneLayoutParams.bottomMargin = allDoneLayoutParams.bottomMargin * 5;
        allDoneButton.setLayoutParams(allDoneLayoutParams);
        allDoneButton.requestLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.demo_success_activity;
    }
}
