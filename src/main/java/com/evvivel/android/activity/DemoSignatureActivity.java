/*
 * Demo signature screen built on SignatureActivity with a demo layout. setupView adds a
 * DemoSignatureListener to the ink view after the base setup, and Done opens the demo payment
 * success screen. onCreate binds the disclaimer, sizes and offsets it from the display metrics,
 * then sets it to landscape and slides it out, in that order.
 */
package com.evvivel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.evvivel.android.R;
import com.evvivel.android.util.DemoUtils;
import com.evvivel.android.view.DemoDisclaimerView;

public class DemoSignatureActivity extends SignatureActivity {
    @Override
    public void setupView() {
        super.setupView();

        setupSignatureListener();
    }

    private void setupSignatureListener(){
        // The listener gets this activity, so it can call the package-visible
        // updateSignatureState.
        inkView.addListener(new DemoSignatureListener(this));
    }

    /**
     * Something has been drawn: the signature can be done with.
     */
    void updateSignatureState() {
        findViewById(R.id.done_button).setEnabled(true);
    }

    public void setupDisclaimer(){
        DemoDisclaimerView disclaimerView = (DemoDisclaimerView) findViewById(R.id.disclaimer_view);

        disclaimerView.setDirection(DemoDisclaimerView.Orientation.Landscape);
        disclaimerView.slideOut();
    }

    public void positionDisclaimer() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        View disclaimerView = findViewById(R.id.disclaimer_view);
        ViewGroup.LayoutParams disclaimerParams = disclaimerView.getLayoutParams();

        // Width comes from the display height and height from the display width, matching a
        // landscape disclaimer; e.g. metrics of 1080 by 1920 give width 1895 and height 1080.
        disclaimerParams.width = displaymetrics.heightPixels - 25;
        disclaimerParams.height = displaymetrics.widthPixels;

        // The view is shifted down by its own new height, 1080 px in the example above, moving it
        // away from its laid-out position.
        disclaimerView.setTranslationY(disclaimerParams.height);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.demo_signature;
    }

    @Override
    public void onClickDone(View view) {
        trackClick(view);
        startDemoPaymentSuccessActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DemoUtils.bindDisclaimerView(this);
        // Positioning runs before setupDisclaimer so the size and offset exist before orientation
        // is set and the slide-out starts.
        positionDisclaimer();
        setupDisclaimer();
    }

    private void startDemoPaymentSuccessActivity(){
        startActivity(new Intent(this, DemoPaymentSuccessActivity.class));
    }

}
