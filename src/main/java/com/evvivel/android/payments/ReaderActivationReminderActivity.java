/*
 * Shows a HeroInterstitialActivity reminder with card reader art and reminder texts. Its confirm
 * button opens the demo invoice and closes this screen.
 */
package com.evvivel.android.payments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvivel.android.R;
import com.evvivel.android.activity.HeroInterstitialActivity;
import com.evvivel.android.util.DemoUtils;

public class ReaderActivationReminderActivity extends HeroInterstitialActivity {

    @Override
    protected void onImageReady(ImageView image) {
        // The cast requires the image's parent to be a LinearLayout. The width wraps the content,
        // the image is centred horizontally, and FIT_START aligns the scaled image to the top-left
        // of its bounds.
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) image.getLayoutParams();
        lps.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lps.gravity = Gravity.CENTER_HORIZONTAL;
        image.setScaleType(ImageView.ScaleType.FIT_START);
    }

    @Override
    public void onConfirmationTapped(View view) {
        onViewClicked(view);
        DemoUtils.openDemoInvoice((Context) this);
        // Finishing after opening the demo means back does not return to the reminder.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These resource ids are set before super.onCreate, so they already hold these values when
        // the base onCreate runs.
        imageResId = R.drawable.s_7_card_reader;
        titleResId = R.string.reader_activation_reminder_interstitial_title;
        descriptionResId = R.string.reader_activation_reminder_interstitial_body;
        buttonResId = R.string.reader_activation_reminder_interstitial_cta;
        super.onCreate(savedInstanceState);
    }
}
